/*
 * Lists the stored notifications of type "mala" in a ListView backed by HomeListAdapter, read from
 * the SQLite controller with the "alphabetical" argument. onCreateView reads the object id
 * argument, clears the push notification, builds the list and scrolls to the row whose
 * notification id matches. onResume reloads the rows and registers a local receiver for the update
 * action, which reloads them again; onPause unregisters it. Tapping a row opens ContainerActivity
 * with that row's position and the type "mala".
 */
package com.fenmelio.rkb.push.mala;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.home.HomeListAdapter;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.util.ArrayList;

public class MalaFragment extends Fragment {

	protected static final String TAG = "MalaFragment";
	ArrayList<HomeBean> messages;
	SQLiteController dbController;
	HomeListAdapter cAdapter;
	/**
	 * Notification id of the row to scroll to; "0" means no row is picked.
	 */
	String object_id = "0";
	private BroadcastReceiver updateReceiver;
	
	public MalaFragment() {
		
	}
	
	public static final MalaFragment newInstance(String object_id)
	{
	    MalaFragment f = new MalaFragment();
	    // Arguments given through setArguments are restored by the framework when it recreates the
	    // fragment, which plain fields are not.
	    Bundle bundle = new Bundle(1);
	    bundle.putString("ARG_OBJECT_ID", object_id);
	    f.setArguments(bundle);
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// getArguments() is null unless arguments were set, so the fragment must be built through
		// newInstance; a missing key yields "0".
		object_id = getArguments().getString("ARG_OBJECT_ID", "0");
		
		//cancel push notification
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Util.MY_NOTIFICATION_ID);	
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_messages, container, false);
		
		dbController = SQLiteController.getInstance(getActivity());
		messages = dbController.notificationList("mala","alphabetical");
		ListView listviewMessage = (ListView) rootView.findViewById(R.id.listMessages);
		cAdapter = new HomeListAdapter(getActivity(),messages);
		listviewMessage.setAdapter(cAdapter);
		
		if(messages.isEmpty())
			Util.showToast(getActivity(), "No malas to Display",Toast.LENGTH_LONG).show();
		
		// Throws NumberFormatException if the id is not a decimal integer; each row's notification
		// id parsed below must be one too.
		int pointer = Integer.parseInt(object_id);
		int position = 0;
		
		// For object id "42" and rows with ids "7", "42", "3", the loop stops at i = 1 and the
		// list scrolls to row 1. With no match, position stays 0 and the list shows its top.
		if(pointer!=0){
			Log.e("pointer",""+pointer);
			for(int i=0;i<messages.size();i++)
			{	
				int id_obj = Integer.parseInt(messages.get(i).getNotification_id());
				if(pointer==id_obj){
					Log.e(""+id_obj+" position of element",""+i);
					position = i;
					break;
				}
			}
			Log.e("position",""+position);
			listviewMessage.setSelection(position);
		}
		
		listviewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				Intent intent = new Intent(getActivity(),ContainerActivity.class);
				// The position is the row index in the list as currently loaded, sent as a string.
				intent.putExtra("position",String.valueOf(position));
				intent.putExtra("type","mala");
				startActivity(intent);
				
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
	    super.onResume(); 
	    
	    // onCreateView runs before onResume, so dbController and cAdapter are already set here.
	    updateListView();
	    
	    IntentFilter filter = new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");

		// A new receiver is made on each resume and removed in onPause, so only one is registered
		// while the fragment is resumed.
		updateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, "Broadcast received! yay!");
				updateListView();
				NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		    	notificationManager.cancel(Util.MY_NOTIFICATION_ID);
			}
		}; 
	    
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
	}
	
	@Override
	public void onPause() {		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onPause();
	}
	
	private void updateListView(){
		messages = dbController.notificationList("mala","alphabetical");
	    // notifications is the adapter's own list, so it is refilled in place.
	    // notifyDataSetChanged must follow it.
	    cAdapter.notifications.clear();
	    cAdapter.notifications.addAll(messages);
	    cAdapter.notifyDataSetChanged();
	}
}
