/*
 * Builds one list row per image with a title, the received time and a subtitle made from
 * description and keywords. Each row also shows either a download icon or a half-scale thumbnail
 * read from the app's external images folder.
 */
package com.fenmelio.rkb.push.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;
import java.util.ArrayList;

public class ListImageAdpter extends ArrayAdapter<ImageBean> {

	private final Context context;
	public ArrayList<ImageBean> alImage = new ArrayList<ImageBean>();
	SQLiteController dbController;	
		
	public ListImageAdpter(Context context, ArrayList<ImageBean> values) {
		super(context, R.layout.home_list_adapter, values);
		this.context = context;		
		// values is kept both here and in ArrayAdapter as the same list, so clearing or adding
		// through alImage changes what getCount reports.
		alImage = values;		
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.home_list_adapter, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.txtNotification);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imgLogo);
		TextView txtSubNotification = (TextView) rowView.findViewById(R.id.txtSubNotification);
		TextView textTime = (TextView) rowView.findViewById(R.id.textTime);
		imageView.setImageResource(R.drawable.ic_action_picture);
		textView.setText(alImage.get(position).getImage_name());
		textView.setTag(alImage.get(position).getImage_id());
		textTime.setText(alImage.get(position).getReceived_datetime());
		// When desc and keywords are both set this gives "desc\nkeywords". When only one is set it
		// gives that one alone, and when neither is set the line is empty. Both getters must
		// return non-null.
		txtSubNotification.setText(!alImage.get(position).getDesc().equals("")? alImage.get(position).getDesc() + (!alImage.get(position).getKeywords().equals("")?"\n" +alImage.get(position).getKeywords():""):((!alImage.get(position).getKeywords().equals("")?alImage.get(position).getKeywords():"")));
		if (alImage.get(position).getDownload_flag().equals("0")) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_action_download, 0);
		}
		else{
			String storage_file_path = context.getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "images" + File.separator;
			BitmapFactory.Options op = new BitmapFactory.Options();
			// inSampleSize 2 decodes every second pixel in each direction, which is a quarter of
			// the full pixel count.
			op.inSampleSize = 2;
			// decodeFile returns null for a missing or unreadable file.
			Bitmap bm = BitmapFactory.decodeFile((storage_file_path + new File(alImage.get(position).getImage_url()).getName()),op);
			imageView.setImageBitmap(bm);
		}

		return rowView;
	}

	
}
