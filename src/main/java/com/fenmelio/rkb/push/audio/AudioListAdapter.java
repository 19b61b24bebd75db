/*
 * Renders each AudioBean as a row in the shared home_list_adapter layout with its title, received
 * date, a description joined with keywords, and a thumbnail. An audio whose download flag is "1"
 * is looked up by its URL's file name under the app's external rkb/audios directory, and its
 * embedded album art, if any, becomes the thumbnail. Any other flag adds a download icon beside
 * the title. Rows are read from alAudio, the same list object ArrayAdapter holds, which
 * AudiosFragment clears and refills in place.
 */
package com.fenmelio.rkb.push.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter extends ArrayAdapter<AudioBean> {

    /**
     * The constructor replaces this initial list with the caller's list, which ArrayAdapter also
     * holds, so editing it in place changes both the row count and the row contents.
     */
    public ArrayList<AudioBean> alAudio = new ArrayList<AudioBean>();

    private final Context context;

    SQLiteController dbController;

    public AudioListAdapter(Activity context, ArrayList<AudioBean> alAudio) {
        super(context, R.layout.home_list_adapter, alAudio);

        this.context = context;
        this.alAudio = alAudio;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused; each call inflates and fills a new row.
        View rowView = inflater.inflate(R.layout.home_list_adapter, null,
                true);

        TextView textView = (TextView) rowView.findViewById(R.id.txtNotification);
        TextView txtSubNotification = (TextView) rowView.findViewById(R.id.txtSubNotification);
        ImageView audioThumbnail = (ImageView) rowView.findViewById(R.id.imgLogo);
        TextView textTime = (TextView) rowView.findViewById(R.id.textTime);


        // The generic audio icon is set first and is replaced only if embedded art is found and
        // decoded below.
        audioThumbnail.setImageResource(R.drawable.ic_action_audio);
        Log.e("pos in view video", position + "");

        textView.setText(alAudio.get(position).getTitle());
        textView.setTag(alAudio.get(position).getAudio_id());
        textTime.setText(alAudio.get(position).getReceived_date());


        String desc = "";
        // Joins description and keywords: "Talk" with "peace" gives "Talk\npeace", "" with "peace"
        // gives "peace", and two empty strings give "" for an empty subtitle.
        desc = !alAudio.get(position).getDesc().equals("") ? alAudio.get(position).getDesc() + (!alAudio.get(position).getKeywords().equals("") ? "\n"+alAudio.get(position).getKeywords() : "") : !alAudio.get(position).getKeywords().equals("") ?  alAudio.get(position).getKeywords() : "";

        txtSubNotification.setText(desc);


        // Only the exact string "1" counts as downloaded here, whereas AudioPlayActivity plays any
        // audio whose flag is not "0".
        if(alAudio.get(position).getDownload_flag().equals("1"))
        {

            // Only the last path segment of the URL is kept, so a URL ending in /talk.mp3 maps to
            // .../rkb/audios/talk.mp3, the same path AudioPlayActivity plays from.
            String audio_name = new File(alAudio.get(position).getUrl()).getName();
            String storage_audio_path = context.getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "audios" + File.separator + audio_name;

            Log.e("storage_audio_path",storage_audio_path);

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            byte[] rawArt = null;
            Bitmap art = null;
            BitmapFactory.Options bfo = new BitmapFactory.Options();

            Uri uri = Uri.parse(storage_audio_path);


            // Any failure reading the file, such as a missing file, is logged and the row keeps
            // the default icon.
            try {
                mmr.setDataSource(context, uri);
                rawArt = mmr.getEmbeddedPicture();
                mmr.release();
            } catch (Exception e) {
                ClientLog.writeLog(context , "AudioListAdapter: " + e.getMessage());
                e.printStackTrace();
            }

            if (null != rawArt) {
                // Show the embedded album art as thumbnail
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
                audioThumbnail.setImageBitmap(art);
            }
        }else{
            // Puts the download icon on the right edge of the title text.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_download, 0);
        }




        return rowView;
    }
}
