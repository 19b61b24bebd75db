/*
 * Shared helpers: a network check, global font replacement, a custom toast, date and time zone
 * strings, and reporting of notification state changes to the server. notifyServer picks the
 * timestamp and endpoint for a state from the stored notification and posts them on a NotifyServer
 * AsyncTask, which marks the row's upload flag when the reply contains success. The task's field
 * initializer reads the static context that notifyServer sets, so that context must be set before
 * the task is created. ClientLog's upload reads the FTP constants.
 */
package com.fenmelio.rkb.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.home.HomeBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Util{		
    
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final int MY_NOTIFICATION_ID=12340;
	/**
	 * Base remote folder for ClientLog uploads; it ends with a slash because user folder names are
	 * appended to it directly.
	 */
	public static final String serverDestination = "/public_html/rkb/logs/";
	public static final String hostName = "ftp.files.example";
	public static final String userName = "FTP_USER";
	public static final String password = "FTP_PASSWORD";
	protected static  Context context;
    
	public static final String serverDestinationAttachment ="/public_html/rkb/uploads/userpush/";
	
	//Checking Internet 
    public static final boolean isInternetOn(Context context) {
    	
    	// Only a CONNECTED mobile or wifi network returns true. The DISCONNECTED branch keeps the
    	// default, so any other state, such as connecting, also returns false.
    	boolean status = false;
    	ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// a device without a mobile radio (or without wifi) has no info for that type
    	NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if ( (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
    		(wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ) {
    		status = true;
    	} else if ((mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED) ||
        		(wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED) ) {
    		status = false;
    	}
    		
    	return status;
    } 
    
 // To apply font programmatically or from code
	public static void setDefaultFont(Context context,
									  String staticTypefaceFieldName, String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(),
				fontAssetName);
		 replaceFont(context, staticTypefaceFieldName, regular);
	}
	protected static void replaceFont(Context context,
									  String staticTypefaceFieldName,
									  final Typeface newTypeface) {
		try {
			// Reflection overwrites a static Typeface field by name, so every later use of that
			// default typeface gets the asset font; a wrong field name is only logged.
			final Field staticField = Typeface.class
					.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			ClientLog.writeLog(context, "Util: "+e.getMessage());						
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			ClientLog.writeLog(context, "Util: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static int SuccessfulLogin = 50; //User has successfully logged in
	public static int EmailVarification = 55; //User has not yet varified  his email
	public static int Welcome = -1;
	
	 /**
	  * The toast is built but not shown, so the caller must call show() on the result.
	  */
	 public static Toast showToast(Context context, String text,int TOAST_LENGTH) {
	     Toast t = new Toast(context);
	     View v = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
	     TextView tv = (TextView) v.findViewById(R.id.custom_toast_text);
	     tv.setText(text);
	     t.setDuration(TOAST_LENGTH);
	     t.setView(v);
	     return t;
	 }
	 
	 //Get date in yyyymmdd format
		public static String getDate(Calendar cal) {
			// Pads like ClientLog.getDate: month index 8 and day 7 give 0907 after the year.
			String date = "";
			date = date + cal.get(Calendar.YEAR);
			if(cal.get(Calendar.MONTH) + 1 < 10)
				date = date + "0" + (cal.get(Calendar.MONTH) + 1);
			else
				date = date + (cal.get(Calendar.MONTH) + 1);

			if(cal.get(Calendar.DAY_OF_MONTH) < 10)
				date = date + "0" + cal.get(Calendar.DAY_OF_MONTH);
			else
				date = date +cal.get(Calendar.DAY_OF_MONTH);
			Log.e("date inget date", date+"");
			return date;
		}
	 
	 /*******************************************************************************************************
	 * 
	 * Notifies the server about a state change of a notification, using the times stored in the database.
	 * 
	 ******************************************************************************************************/
		public static void notifyServer(Context reference, String id, String type, String state) {
			
			context = reference;
	    	SQLiteController dbController = SQLiteController.getInstance(context);
	    	SessionManager session = new SessionManager(context);
			String username = session.getEmailDetails().get(SessionManager.KEY_EMAIL);
			
			String url = "";
			// A missing row is allowed only for "deleted", and that branch uses the current time
			// without reading hb.
			HomeBean hb = dbController.notification(id, type);
			// a row deleted meanwhile (a delete push during its download) has nothing to report
			if (hb == null && !state.equals("deleted"))
				return;
			String time = "";
			String timeZone = "";
			
			// Each known state takes its time, time zone and endpoint from matching columns. An
			// unknown state leaves the URL empty, so parsing it in the task fails and the error is
			// only logged.
			if(state.equals("received")){
				 time = hb.getReceived_datetime();
				 timeZone = hb.getReceived_timezone();
				 url = context.getResources().getString(R.string.notifyServer_received);
			}
			else if(state.equals("object_downloaded")){
				 time = hb.getDownloaded_object_datetime();
				 timeZone = hb.getDownloaded_object_timezone();
				 url = context.getResources().getString(R.string.notifyServer_object_downloaded);
			}
			else if(state.equals("attachment_downloaded")){
				time = hb.getDownloaded_attachment_datetime();
				timeZone = hb.getDownloaded_attachment_timezone();
				url = context.getResources().getString(R.string.notifyServer_attachment_downloaded);
			}
			else if(state.equals("read")){
				time = hb.getRead_datetime();
				timeZone = hb.getRead_timezone();
				url = context.getResources().getString(R.string.notifyServer_read);
			}
			else if(state.equals("deleted")){
				time = getDateTime(Calendar.getInstance());
				timeZone = getTimeZone();
				url = context.getResources().getString(R.string.notifyServer_deleted);
			}
			
			   		Util util = new Util();
				    // doInBackground reads the arguments by position: 0 URL, 1 username, 2 id, 3
				    // type, 4 state, 5 time, 6 time zone. NotifyServer is an inner class, so it
				    // needs a Util instance.
				    util.new NotifyServer().execute(url,
				    		username,
				    		id,
				    		type,
				    		state,
				    		time,
				    		timeZone);
			   
			
		}
		
		// Notify server and set the upload flag to 1 if it is successful
		private class NotifyServer extends AsyncTask<String, Void, JSONObject> {
			String Content;
			String data = "";
			JSONObject jObj;
			/**
			 * Set from the static context when the task object is created, which is why
			 * notifyServer assigns context first.
			 */
			SQLiteController dbController = SQLiteController.getInstance(context);

			@Override
			protected void onPreExecute() {

			}

			// Form-encodes a value; null is sent as "null"
			private String encodeValue(String value) throws java.io.UnsupportedEncodingException {
				// UTF-8 form encoding escapes characters such as & and =, so a value cannot break
				// the list of fields.
				return URLEncoder.encode(String.valueOf(value), "UTF-8");
			}

			// Background Function
			@Override
			protected JSONObject doInBackground(String... urls) {
				try {
					
					// Encode the data
					data += "&" + URLEncoder.encode("username", "UTF-8") + "="
							+ encodeValue(urls[1]);
					data += "&" + URLEncoder.encode("id", "UTF-8") + "="
							+ encodeValue(urls[2]);
					data += "&" + URLEncoder.encode("type", "UTF-8") + "="
							+ encodeValue(urls[3]);
					data += "&" + URLEncoder.encode("datetime", "UTF-8") + "="
							+ encodeValue(urls[5]);
					data += "&" + URLEncoder.encode("timezone", "UTF-8") + "="
							+ encodeValue(urls[6]);

					// Connect to server
					URL url = new URL(urls[0]);
					URLConnection conn = url.openConnection();

					// With setDoOutput the written body is sent as the request body, which makes
					// an HTTP request a POST.
					conn.setDoOutput(true);
					OutputStreamWriter wr = new OutputStreamWriter(conn
							.getOutputStream());
					wr.write(data);
					wr.flush();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null;
					// Read HTTP Response
					while ((line = reader.readLine()) != null) {
						sb.append(line + "");
					}

					wr.close();
					reader.close();
					Content = sb.toString();
					// If the notification of a notification is received by
					// server then set uploadFlag to 1
					if (Content.contains("success")) {
						// The arguments are id, state and type, in that order.
						dbController.updateNotificationUploadFlag(urls[2],
								urls[4], urls[3]);
					}
				} catch (Exception e) {
					ClientLog.writeLog(context, "Util: " + e.getMessage());
					return null;
				}
				// The task always returns null and onPostExecute does nothing, so the database
				// flag is the only result.
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {

			}
		}

		// Get timezone
		public static String getTimeZone() {

			// Uses the raw offset, which leaves out daylight saving time. Minutes are what remains
			// after whole hours and are not padded: 19800000 ms gives hours 5 and minutes 330 -
			// 300 = 30, so GMT 5:30; one hour gives GMT 1:0.
			Calendar mCalendar = new GregorianCalendar();
			TimeZone mTimeZone = mCalendar.getTimeZone();
			int mGMTOffset = mTimeZone.getRawOffset();
			return "GMT " + TimeUnit.HOURS.convert(mGMTOffset, TimeUnit.MILLISECONDS)
					+ ":"
					+ (TimeUnit.MINUTES.convert(mGMTOffset, TimeUnit.MILLISECONDS)
							- 60 * (int) (TimeUnit.MINUTES.convert(mGMTOffset,
							TimeUnit.MILLISECONDS) / 60));

		}
		
		/**
		 * Gives yyyy-MM-dd HH:mm in the device time zone, zero-padded and without seconds; it
		 * supplies the "deleted" time because no stored row has one.
		 */
		private static String getDateTime(Calendar cal){
			String dateTime = cal.get(Calendar.YEAR) + "-"
					+ String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + "-"
					+ String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))
					+ " "
					+ String.format("%02d", (cal.get(Calendar.HOUR_OF_DAY)))
					+ ":"
					+ String.format("%02d",(cal.get(Calendar.MINUTE)));
		
			return dateTime;
		}
	 
}
