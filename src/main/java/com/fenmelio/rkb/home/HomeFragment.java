/*
 * Lists notifications loaded from SQLiteController, optionally scrolled to one whose id was passed
 * through newInstance, and opens ContainerActivity with the tapped position. While resumed it
 * listens for a local broadcast that reloads the list and clears the status-bar notification;
 * onResume registers and onPause unregisters that receiver, so the two must stay paired. At most
 * once per date, as recorded in the checkUpdate preference, onResume runs checkForVersion. That
 * task POSTs the installed version code and user email to a URL from resources and offers a store
 * update when the reply differs.
 */
package com.fenmelio.rkb.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

	ListView listNotification;
	/**
	 * Holds a notification id as a decimal string; "0" means no row to scroll to.
	 */
	String object_id = "0";
	HomeListAdapter listAdapter;
	ArrayList<HomeBean> alNotification = new ArrayList<HomeBean>();
	SQLiteController dbController;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	private String updateVersion;

	ProgressDialog progressDialog;
	protected static final String TAG = "HomeFragment";

	/**
	 * The id goes into the arguments Bundle, which Android keeps when it re-creates the fragment,
	 * so onCreateView reads it from there.
	 */
	public static final HomeFragment newInstance(String object_id) {
		HomeFragment f = new HomeFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("ARG_OBJECT_ID", object_id);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The "0" default covers a bundle without the key, but getArguments itself is null unless
		// the fragment was made with newInstance or given arguments.
		object_id = this.getArguments().getString("ARG_OBJECT_ID", "0");

		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the status-bar notification posted under id Util.MY_NOTIFICATION_ID once the list is on screen.
		notificationManager.cancel(Util.MY_NOTIFICATION_ID);

		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		listNotification = (ListView) rootView
				.findViewById(R.id.listNotification);

		dbController = SQLiteController.getInstance(getActivity());
		// updateListView uses the same two arguments, so refreshes keep the same selection and
		// order as the first load.
		alNotification = dbController.notificationList("home", "receivedTime");

		listAdapter = new HomeListAdapter(getActivity(), alNotification);

		listNotification.setAdapter(listAdapter);

		updateVersion = getResources().getString(R.string.updateVersion);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		listNotification
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent(getActivity(),
								ContainerActivity.class);
						// The position goes as a String extra, with type "home" naming the list it
						// indexes.
						in.putExtra("position", String.valueOf(position));
						in.putExtra("type", "home");
						startActivity(in);
						getActivity().finish();
					}
				});
		// object_id and every bean id must be decimal integers, or Integer.parseInt throws
		// NumberFormatException and view creation fails.
		int pointer = Integer.parseInt(object_id);

		if (pointer != 0) {
			int position = 0;
			Log.e("pointer", "" + pointer);

			// Linear search for the row whose id equals pointer: pointer 42 with ids [50, 42, 17]
			// gives position 1. If no row matches, position stays 0 and the list shows its first
			// row.
			for (int i = 0; i < alNotification.size(); i++) {
				int notification_id = Integer.parseInt(alNotification.get(i)
						.getId());
				if (pointer == notification_id) {
					position = i;
					Log.e("" + notification_id + " position of element", ""
							+ i);
					break;
				}
			}

			Log.e("position", "" + position);
			listNotification.setSelection(position);
		}

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// The preference holds the date string of the last completed check, so after one is
		// stored, later resumes on the same date skip the request and the next date runs it again.
		if (!prefs.getString("checkUpdate", "").equals(
				Util.getDate(Calendar.getInstance()))) {
			new checkForVersion().execute(updateVersion);
		}

		updateListView();
		IntentFilter filter = new IntentFilter(
				"com.fenmelio.rkb.UPDATE_MAINACTIVITY");

		// A new receiver is made on each resume and kept in updateReceiver so onPause unregisters
		// exactly that instance.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, "Br oadcast received! yay!");
				// handle your UI updates here.
				updateListView();
				NotificationManager notificationManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(Util.MY_NOTIFICATION_ID);

			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				updateReceiver, filter);
	}

	private BroadcastReceiver updateReceiver;

	@Override
	public void onPause() {
		// unregister your receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateReceiver);
		super.onPause();
	}

	/**
	 * Refills the adapter's notifications list in place, instead of swapping the reference,
	 * and then redraws.
	 */
	private void updateListView() {
		alNotification = dbController.notificationList("home", "receivedTime");

		// The adapter holds its own list reference, so reassigning alNotification alone would
		// leave it showing old rows; its list is emptied and refilled instead.
		listAdapter.notifications.clear();
		listAdapter.notifications.addAll(alNotification);

		listAdapter.notifyDataSetChanged();
	}

	private class checkForVersion extends
			AsyncTask<String, Void, JSONObject> {
		String data = "";
		String Content;
		JSONObject jObj;
		String version = "";

		@Override
		protected void onPreExecute() {
			try {
				SessionManager session = new SessionManager(getActivity()
						.getApplicationContext());
				String username = session.getEmailDetails().get(
						"email");
				// versionCode is the integer build number from the package manager; this String
				// form is what onPostExecute compares the reply against.
				version = String.valueOf(getActivity().getApplicationContext()
						.getPackageManager()
						.getPackageInfo(
								getActivity().getApplicationContext().getPackageName(),
								0).versionCode);
				data += "&" + URLEncoder.encode("version", "UTF-8") + "="
						+ version;

				data += "&" + URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(username), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ClientLog.writeLog(getActivity().getApplicationContext(), "HomeFragment: " + e.getMessage());
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				ClientLog.writeLog(getActivity().getApplicationContext(), "HomeFragment: " + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			BufferedReader reader = null;

			try {
				// Defined URL where to send data
				URL url = new URL(urls[0]);

				Log.e(url.toString(), "URLmsg");

				// Send POST data request

				URLConnection conn = url.openConnection();

				// setDoOutput(true) makes the HTTP connection send a POST with data as its body.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				Log.e(data, "data");

				wr.flush();
				wr.close();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Read Server Response
				Log.e("hi", "hi");
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					Log.e(line, "LINE");
					// Lines are joined with no separator, so a reply "13\n" becomes "13" and
					// compares cleanly with the version string.
					sb.append(line + "");
				}

				// Append Server Response To Content String
				Content = sb.toString();
				Log.e(Content, "Content jObj of version update");
			} catch (Exception ex) {
				ClientLog.writeLog(getActivity(), "HomeFragment: " + ex.getMessage());
			} finally {
				try {
					// If the connection failed before reader was set, close throws
					// NullPointerException, which the inner catch logs.
					reader.close();
				}

				catch (Exception ex) {
					ClientLog.writeLog(getActivity(), "HomeFragment: " + ex.getMessage());
				}
			}

			// The result is always null; onPostExecute works from Content instead.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// An empty or failed reply shows nothing and stores no date, so the check runs again
			// on the next resume.
			if (Content != null && !Content.equals("")) {

				if (getActivity() != null) {

					// server returns the latest version code
					if (!Content.equals(version)) {

						AlertDialog.Builder alertD = new AlertDialog.Builder(
								getActivity());
						alertD.setTitle("Update");
						alertD.setMessage("There is an update available for the app.");
						alertD.setPositiveButton("Update",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The market: URI asks the store app to open the page for
										// this package.
										Uri uri = Uri.parse("market://details?id="
												+ getActivity()
														.getPackageName());
										Intent myAppLinkToMarket = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(myAppLinkToMarket);
									}
								});
						alertD.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						alertD.show();
					}

					// Saved whether or not the dialog appeared, so a cancelled update is not
					// offered again until the date changes; commit writes synchronously.
					editor.putString("checkUpdate",
							Util.getDate(Calendar.getInstance()));
					editor.commit();
				}
			}

		}

	}

}
