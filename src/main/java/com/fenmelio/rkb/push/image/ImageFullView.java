/*
 * Shows downloaded images full screen in a swipeable pager, opened at the image whose id arrives
 * in the "position" extra. onCreate collects the file names of images whose download flag is "1"
 * and finds the requested image's index among them. The "from", "back_position" and "type" extras
 * are kept only for onBackPressed. It uses them to return to ContainerActivity at the right page,
 * or otherwise to MainActivity or TabViewActivity with "image" as the notification message.
 */
package com.fenmelio.rkb.push.image;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.tabnavigation.TabViewActivity;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ImageFullView extends Activity {

	SQLiteController dbController;
	ArrayList<ImageBean> al = new ArrayList<ImageBean>();
	ArrayList<String> alImageList = new ArrayList<String>();
	ImageAdapter adapter;
	ExtendedViewPager mViewPager;
	String imageId = "0", displayPosition = "0";
	String from_activity = "";
	String back_position = "0";
	String type = "home";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		setContentView(R.layout.fullview_image);
		/* Set default app Font */
		Util.setDefaultFont(this, "MONOSPACE",
				"fonts/oswald_regular.ttf");

		
		 dbController = SQLiteController.getInstance(getApplicationContext());

		 // The "position" extra holds an image id, not an index, and it is matched against getImage_id
		 // below. The extra must be present, because equals is called on it.
		 imageId = getIntent().getStringExtra("position");
		 type = getIntent().getStringExtra("type")!=null?getIntent().getStringExtra("type"):"home";
		 if (getIntent().getStringExtra("from")!=null) {

			from_activity = getIntent().getStringExtra("from");
			
		}
		 
		 if (getIntent().getStringExtra("back_position")!=null) {

			back_position = getIntent().getStringExtra("back_position");
			
		}
		al = dbController.imageList();
		
		// j counts only downloaded images, so displayPosition is an index into alImageList, not
		// into al. For flags 0, 1, 1 with the id matching the third image, displayPosition becomes
		// 1. With no match, or a match on an image not yet downloaded, it stays "0". If ids
		// repeat, the last match wins because the loop does not stop.
		int j =0;
		
		for(int i= 0;i<al.size();i++)
		{
			Log.e(al.get(i).getImage_id(), "value of id of all images");
			if (al.get(i).getDownload_flag().equals("1")) {
				alImageList.add(new File(al.get(i).getImage_url()).getName());
				if (imageId.equals(al.get(i).getImage_id())) {
					displayPosition = j+"";
				}
				j++;
				
			}
			
		}
		
		
		
		adapter = new ImageAdapter(getApplicationContext(), alImageList);
		
		mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new ImageAdapter(getApplicationContext(), alImageList));
		mViewPager.setAdapter(adapter);
				
		Log.e("position intent", imageId);
		
		mViewPager.setCurrentItem(Integer.parseInt(displayPosition)); 
		
		
	}
	
	@Override
    public void onBackPressed() {
		// super.onBackPressed finishes this activity first, and the intent below then opens the
		// screen to return to.
		super.onBackPressed();
		String tab_view = getString(R.string.tab_view);
		// The tab_view string resource picks the target: "0" means MainActivity, and anything else
		// means TabViewActivity.
		if (!from_activity.equals("ContainerActivity")) {
			if (tab_view.equals("0")) 
			{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("NotificationMessage", "image");
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intent = new Intent(this, TabViewActivity.class);
				intent.putExtra("NotificationMessage", "image");
				startActivity(intent);
				finish();
			}
			
		}
		else{
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("position", back_position);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		}
	}
	
	


}
