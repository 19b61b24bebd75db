/*
 * Lists every stored image, downloaded or not, and keeps the list current while it is visible.
 * onCreateView makes sure the external images folder exists, fills the adapter from the image
 * table and scrolls to the image whose id came in ARG_OBJECT_ID. onResume reloads the rows and
 * listens for the local update broadcast until onPause. Tapping a row opens ContainerActivity at
 * that image's index among the image notifications.
 */
package com.fenmelio.rkb.push.image;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ImagesFragment extends Fragment {

	SQLiteController dbController;
	ArrayList<ImageBean> alImage = new ArrayList<ImageBean>();
	String storage_file_path;
	ListImageAdpter listAdapter;
	ListView imageList;
	TextView imgText;	
	ProgressDialog progressDialog;
	String  object_id = "0";

	private BroadcastReceiver updateReceiver;

	public static final ImagesFragment newInstance(String object_id) {
		ImagesFragment f = new ImagesFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("ARG_OBJECT_ID", object_id);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		object_id = getArguments().getString("ARG_OBJECT_ID", "0");
		NotificationManager mNotificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears notification Util.MY_NOTIFICATION_ID. Each update broadcast cancels the same id again.
		mNotificationManager.cancel(Util.MY_NOTIFICATION_ID);

		View rootview = inflater.inflate(R.layout.fragment_images, container,
				false);
		dbController = SQLiteController.getInstance(getActivity());
		alImage = dbController.imageList();

		imageList = (ListView) rootview.findViewById(R.id.imageList);
		// ListImageAdpter builds the same folder path to read thumbnails, so the two must stay in
		// step.
		storage_file_path = getActivity().getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "images" + File.separator;
		File file = new File(storage_file_path);
		if (!file.exists()) {
			file.mkdirs();
		}

		listAdapter = new ListImageAdpter(getActivity(), alImage);
		imageList.setAdapter(listAdapter);
		if (alImage.size() == 0) {
			Util.showToast(getActivity(),
					"No Images to Display", Toast.LENGTH_LONG).show();
		}

		// Unlike the events screen, this fragment's activity is not finished.
		imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long arg3) {	
				
				Intent intent = new Intent(getActivity(),ContainerActivity.class);
				// The position is this image's place among the image notifications, which
				// ContainerActivity pages through: an edited image moves up this list, not that one.
				ArrayList<HomeBean> pages = dbController.notificationList("image", "alphabetical");
				// For example, notification ids 3, 9 and 5 with a tapped image of id 9 give
				// position "1". The loop does not stop at a match, so a repeated id sends the last
				// index, and with no match the extra is left out.
				for (int i = 0; i < pages.size(); i++)
					if (pages.get(i).getNotification_id().equals(alImage.get(position).getImage_id()))
						intent.putExtra("position", String.valueOf(i));
				intent.putExtra("type", "image");
				startActivity(intent);
			}
		});
		// Uses the same scroll-to logic as the events list. The first image whose id equals
		// object_id is selected, and with no match the top row is selected. Every image id must
		// parse as an int.
		int pointer = Integer.parseInt(object_id);
		int position= 0;
		if (pointer!=0) {
			for(int i =0; i<alImage.size();i++ )
			{
			    int image_id =Integer.parseInt(alImage.get(i).getImage_id());
				if (pointer == image_id) {
					position=i;
					break;
				}
			}
			
			imageList.setSelection(position);
		}
		
		
		return rootview;
	}

	public void onResume() {
		super.onResume();

		// Reloads on every resume, including the first one, which comes right after onCreateView's
		// own load.
		updateListView();
		IntentFilter iff = new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateListView();
				NotificationManager mNotificationManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(Util.MY_NOTIFICATION_ID);
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				(updateReceiver), iff);
	}

	private void updateListView() {
		alImage = dbController.imageList();
		// The adapter's list is the one it was built with, and ArrayAdapter also reads that list
		// for its count. It is therefore refilled in place instead of replaced.
		listAdapter.alImage.clear();
		listAdapter.alImage.addAll(alImage);
		listAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateReceiver);
		super.onPause();
	}
	
}
