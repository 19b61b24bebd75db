/*
 * Shows the stored event notifications in a list, loaded with the "alphabetical" option, and keeps
 * the list current while it is visible. onCreateView loads the list, builds the adapter and
 * scrolls to the event whose id came in the ARG_OBJECT_ID argument. onResume reloads the list and
 * registers a local receiver for the update action, and onPause unregisters it. Tapping a row
 * opens ContainerActivity at that row's index and finishes the host activity.
 */
package com.fenmelio.rkb.push.event;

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

public class EventsFragment extends Fragment {

	SQLiteController dbController;
	ArrayList<HomeBean> events;
	HomeListAdapter cAdapter;
	ListView eventList;
	 /**
	  * Id of the event to scroll to, where "0" means none. It is parsed with Integer.parseInt, so
	  * it must hold digits.
	  */
	 String object_id = "0";

	private BroadcastReceiver updateReceiver;
	protected static final String TAG = "EventsFragment";

    public static final EventsFragment newInstance(String object_id)
    {
    	EventsFragment f = new EventsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("ARG_OBJECT_ID", object_id);
        f.setArguments(bundle);
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		object_id = getArguments().getString("ARG_OBJECT_ID","0");
		NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears notification Util.MY_NOTIFICATION_ID. Each update broadcast cancels the same id again.
		mNotificationManager.cancel(Util.MY_NOTIFICATION_ID);
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_events, container, false);
		dbController = SQLiteController.getInstance(getActivity());
		events = dbController.notificationList("event","alphabetical");
		eventList = (ListView)rootView.findViewById(R.id.listViewEvent);
		Log.e("list of events", ""+events);
		if (events.size() == 0) {
			Util.showToast(getActivity(), "No Events to Display", Toast.LENGTH_LONG).show();
		}
		cAdapter = new HomeListAdapter(getActivity(),events);
		eventList.setAdapter(cAdapter);
		eventList.invalidateViews();
		// Finds the first row whose notification id equals the pointer: pointer 42 with ids 10, 42
		// and 7 gives position 1. If no row matches, position stays 0 and the list shows its top.
		// Every id is parsed as an int, so a non-numeric id throws.
		int pointer = Integer.parseInt(object_id);
		int position= 0;
		if (pointer!=0) {
			Log.e("pointer", ""+pointer);
			for(int i =0; i<events.size();i++ )
			{
			    int event_id =Integer.parseInt(events.get(i).getNotification_id());
				if (pointer == event_id) {
					Log.e((event_id +" position of element"), (i+""));
					position=i;
					break;
				}
			}
			Log.e("position", ""+position);
			 eventList.setSelection(position);
		}
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(),ContainerActivity.class);
				// The row index goes out as a String together with type "event", and it refers to
				// this list's order.
				intent.putExtra("position", String.valueOf(position));
				intent.putExtra("type", "event");
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		return rootView;
	}
	
	
	/**
	 * Reloads first so that changes made while paused show up, then registers a new receiver
	 * object. onPause must unregister that same field, which each resume overwrites.
	 */
	public void onResume() {
		super.onResume();

		updateListView();
		IntentFilter iff = new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, "Broadcast received! yay!");
				updateListView();
				NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(Util.MY_NOTIFICATION_ID);
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				(updateReceiver), iff);
	}

	@Override
	public void onPause() {
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateReceiver);
		super.onPause();
	}
	

	/**
	 * This refills the adapter's list in place and keeps the same adapter.
	 */
	private void updateListView() {
		// Runs from onResume and from each broadcast, and both come after onCreateView has set
		// dbController and cAdapter.
		events = dbController.notificationList("event", "alphabetical");
		
		cAdapter.notifications.clear();
		cAdapter.notifications.addAll(events);
		cAdapter.notifyDataSetChanged();
	}
}
