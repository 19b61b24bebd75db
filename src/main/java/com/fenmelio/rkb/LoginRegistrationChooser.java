/*
 * Offers three ways in: buttons that open the sign-up or login screens, and a Facebook button that
 * runs the Facebook flow. After a Facebook session opens, a Graph me request fills name, username
 * and language. FacebookLoginOperation then posts these as a form to facebookLoginURL. A
 * registered or already-registered reply stores the session and preferences and calls syncEvents,
 * whose task posts the user id and device time to syncEventURL, saves each returned event and its
 * recorded response through SQLiteController, and opens MainActivity. Both tasks pass their parsed
 * reply through the static jObj and share one progressDialog field.
 */
package com.fenmelio.rkb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoginRegistrationChooser extends Activity {

	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog and the matching
	 * onPostExecute dismisses it, so the login dialog is closed before syncEvents shows the sync
	 * one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled by the Graph callback in faceBook; both tasks read them, so they must be set before
	 * either task runs. username holds the Facebook id, and that id is what gets stored as the
	 * email session.
	 */
	String name, username, language, password;
	SessionManager session;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Carries each task's parsed reply from doInBackground to onPostExecute. onPreExecute resets
	 * it to null so that a failed request shows the error dialog rather than an older reply. Being
	 * static, it is shared by both task types and all their instances.
	 */
	static JSONObject jObj;
	/**
	 * Both URLs are read from string resources in onCreate and passed to execute.
	 */
	String facebookLoginURL;
	String syncEventURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_registration_chooser);
		Button btnSignUp = (Button) findViewById(R.id.btnSignup);
		TextView btnLogIn = (TextView) findViewById(R.id.btnLogIn);
		
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(LoginRegistrationChooser.this,RegisterActivity.class);
				startActivity(i);
			}
		});
		
		btnLogIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(LoginRegistrationChooser.this,LoginActivity.class);
				startActivity(i);
			}
		});
		
		@SuppressWarnings("unused")
		List<String> permissionNeeds = new ArrayList<String>();
		permissionNeeds.add("email");

		LoginButton authButton = (LoginButton) findViewById(R.id.authButtonFB);
		// The login button asks only for the email read permission.
		authButton.setReadPermissions(Arrays.asList("email"));
		authButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the flow through faceBook, which checks connectivity before opening a
				// session.
				faceBook();

			}
		});
		
		session = new SessionManager(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor serves both success branches of the login reply; its changes reach prefs only
		// on commit.
		editor = prefs.edit();
		
		facebookLoginURL = getString(R.string.facebookLoginURL);
		syncEventURL = getString(R.string.syncEventURL);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_registration_chooser, menu);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("In facebook onActivityResult", "onActivityResult " + requestCode
				+ " " + resultCode + " " + data);
		// Hands the result of the Facebook login screen to the active session; without this the
		// status callback in faceBook would not see the session open.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}
	
	/**
	 * With no connectivity only a toast is shown. The status callback can run once per session
	 * state change, and only calls made while the session is open go on to the Graph request and
	 * the login task.
	 */
	public void faceBook() {
		if (Util.isInternetOn(getApplicationContext())) {
			List<String> permissionNeeds = new ArrayList<String>();
			permissionNeeds.add("email");

			Session.openActiveSession(LoginRegistrationChooser.this, true,
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {

							boolean isSessionOpen = session.isOpened();
							Log.e("In facebook call", "bb " + isSessionOpen);
							if (session.isOpened()) {

								try {
									Log.e("In facebook call sessionOpened",
											"bb " + isSessionOpen);
									Session.OpenRequest request = new Session.OpenRequest(
											LoginRegistrationChooser.this);
									request.setPermissions(Arrays.asList(
											"email", "publish_actions"));
								} catch (Exception e) {
									ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
								}

								Log.e("", "session status : "
										+ session.isOpened());

								// Asks the Graph API for the current user; a null user ends with a
								// toast and no server call.
								Request.newMeRequest(session,
										new Request.GraphUserCallback() {

											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {
												if (user == null) {
													Util.showToast(LoginRegistrationChooser.this, "There was some problem while Login. Please try again.", Toast.LENGTH_SHORT).show();
													return;
												}
												// name joins first and last name with one space, and
												// language is always English.
												name = user.getFirstName() + " " + user.getLastName();
												username = user.getProperty("id").toString();
												language = "English";
												Log.e("Facebook details",name + " " + username + " " + language);
												// Connectivity is checked again just before the
												// server call.
												if (Util.isInternetOn(getApplicationContext())) 
													{		
														Log.e("connect","connect");
														new FacebookLoginOperation().execute(facebookLoginURL);
														Log.e("URL CALLED","URL CALLED");																									
													} 
												else 
													{
														Util.showToast(LoginRegistrationChooser.this,"No Internet connectivity", Toast.LENGTH_SHORT).show();
													}
											}
										}).executeAsync();

							}
						}
					});

		} else {
			Util.showToast(LoginRegistrationChooser.this,
					"No Internet connectivity", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Registers or signs in the Facebook user on the app server; execute must follow the Graph
	 * callback that fills name, username and language.
	 */
	private class FacebookLoginOperation extends
			AsyncTask<String, Void, JSONObject> {

		String data = "";
		String response;
		String Content;

		/**
		 * Builds the form body on the main thread before the request runs. It starts with an
		 * ampersand: for name Ann Lee and id 42 it becomes
		 * &name=Ann+Lee&username=42&device_type=android&language=English&user_type=user. Only the
		 * name value is URL-encoded; the other values are appended as they are.
		 */
		protected void onPreExecute() {
			jObj = null;
			try {
				progressDialog = CustomProgressDialog.init(LoginRegistrationChooser.this);
				progressDialog.show();
				data += "&"
						+ URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
				data += "&"
						+ URLEncoder.encode("username", "UTF-8")
						+ "=" + username;
				data += "&"
						+ URLEncoder.encode("device_type", "UTF-8")
						+ "=" + "android";
				data += "&"
						+ URLEncoder.encode("language", "UTF-8")
						+ "=" + language;
				data += "&"
						+ URLEncoder.encode("user_type", "UTF-8")
						+ "=" + "user";

			} catch (UnsupportedEncodingException e) {
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				Log.e(url.toString(), "URLmsg");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				Log.e(data, "data");
				wr.flush();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				Log.e("hi", "hi");
				String line;
				while ((line = reader.readLine()) != null) {
					Log.e(line, "LINE");
					sb.append(line + "");
				}
				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");
				jObj = new JSONObject(Content);
				Log.e("jObj", jObj.toString());
			} catch (Exception e) {
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
			}
			return null;
		}

		/**
		 * Matches the reply by substring on its JSON text. Text containing User Already Registered
		 * or User Registered counts as a sign-in; any other reply, or none, shows the error dialog
		 * and keeps the user on this screen.
		 */
		protected void onPostExecute(JSONObject json) {
			if (jObj != null) {
				progressDialog.dismiss();
				if (jObj.toString().contains("User Already Registered")) {
					// The Facebook id is saved as the session email, with an empty string as the
					// second argument.
					session.createEmailSession(username, "");
					session.createLangSession(language);
					session.createNameSession(name);
					// The preferences are committed before syncEvents starts the sync that leads
					// to MainActivity.
					editor.putInt("welcome", Util.SuccessfulLogin);
					editor.putBoolean("facebookuser", true);
					editor.commit();
					syncEvents();
				}
				else if(jObj.toString().contains("User Registered")) {
					session.createEmailSession(username, "");
					session.createLangSession(language);
					session.createNameSession(name);
					editor.putInt("welcome", Util.SuccessfulLogin);
					editor.putBoolean("facebookuser", true);
					// Only the new-registration branch logs the success; apart from that, both
					// branches store the same values.
					ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: Successful facebook Login");
					editor.commit();
					syncEvents();
				} 
				else {
					AlertDialog.Builder altD = new AlertDialog.Builder(
							LoginRegistrationChooser.this);
					altD.setTitle("Error");
					altD.setMessage("There was some problem while Login. Please try again.");
					ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: There was some problem while Login");
					altD.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
					altD.show();
				}
			} else {
				progressDialog.dismiss();
				AlertDialog.Builder altD = new AlertDialog.Builder(LoginRegistrationChooser.this);
				altD.setTitle("Error");
				altD.setMessage("There was some problem while Login. Please try again.");
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: There was some problem while Login");
				altD.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
				altD.show();
			}
		}

	}
	
	/**
	 * Called only after a successful login reply; the task reads username, so it must not run
	 * before the Graph callback sets it.
	 */
	public void syncEvents() {
		new syncEventsOperation().execute(syncEventURL);
	}
	
	private class syncEventsOperation extends
			AsyncTask<String, Void, JSONObject> {

		String data = "";
		String response;
		String Content;
		SQLiteController dbController;

		/**
		 * The body carries the user id and the device's local time. For id 42 it is
		 * &userid=42&device_datetime= followed by the time in yyyy-MM-dd HH:mm:ss form, with the
		 * space and colons URL-encoded.
		 */
		protected void onPreExecute() {
			jObj = null;
			try {
				dbController = SQLiteController
						.getInstance(getApplicationContext());
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String datetime = dateFormat1.format(cal.getTime());

				progressDialog = CustomProgressDialog.init(LoginRegistrationChooser.this);
				progressDialog.show();
				data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
						+ username;
				data += "&" + URLEncoder.encode("device_datetime", "UTF-8")
						+ "=" + URLEncoder.encode(datetime, "UTF-8");

				Log.e("data in preexecute", "" + data);
			} catch (UnsupportedEncodingException e) {
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				Log.e(url.toString(), "URLmsg");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				Log.e(data, "data");
				wr.flush();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				Log.e("hi", "hi");
				String line;
				while ((line = reader.readLine()) != null) {
					Log.e(line, "LINE");
					sb.append(line + "");
				}
				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");
				jObj = new JSONObject(Content);

				Log.e("jObj", jObj.toString());
			} catch (Exception e) {
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
			}
			return null;
		}

		/**
		 * When there is a reply, this stores every event and each recorded response, then opens
		 * MainActivity and closes this screen, even if parsing stopped partway. Without a reply it
		 * only shows an error dialog and stays here.
		 */
		protected void onPostExecute(JSONObject json) {
			if (jObj != null) {
				Log.e("jObj", jObj.toString());
				progressDialog.dismiss();
				String messageText1, messageText3, event_id, messageText2, messageText4, name, desc, venue, date_time;
				String messageText5, url, messageText6, messageText7, messageText10;
				String yes_name, yes_tag, yes_pull;
				String messageText11, messageText8, messageText12;
				String no_name, no_tag, no_pull, messageText14, messageText9;
				String maybe_name, maybe_tag, maybe_pull, messageText13;
				String messageText15, messageText16;
				JSONObject jsonTempNode, jsonChildNode1, jsonChildNode2, jsonChildNode3, jsonChildNode4, jsonChildNode5, 
				jsonChildNode7, jsonChildNode8, jsonTempNode1, jsonTempNode2, jsonTempNode3, jsonTempNode4, jsonTempNode5;
				JSONObject jsonTempNode6, jsonTempNode7, jsonTempNode8, jsonChildNode6;
				try {
					// A missing events array throws here, skips the eventresponse loop as well,
					// and goes straight to MainActivity.
					JSONArray jsonMainNode = jObj.getJSONArray("events");
					for (int i = 0; i < jsonMainNode.length(); i++) {
						// The first test reads the element's own JSON text. The second reads the
						// whole reply, so if it matches, every element is handled as an event.
						if (jsonMainNode.get(i).toString().contains("\"type\":\"event\"") || jObj.toString().contains("'type':'event'")) {
						String newMessage = jsonMainNode.get(i).toString();
						try {
							jsonChildNode1 = new JSONObject(newMessage);
							// If non_interaction_attributes is absent or is not JSON, the parse
							// below fails and jsonChildNode1 stays the whole event object, so the
							// next lookups read from the event itself.
							messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
							Log.e("messageText1", "" + messageText1);
							try {
								jsonChildNode1 = new JSONObject(messageText1);
							} catch (JSONException e) {
								ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
								e.printStackTrace();
							}
							messageText3 = jsonChildNode1.optString("non_display_attributes").toString();
							Log.e("messageText3", "" + messageText3);

							// Each nested attribute is parsed again as a JSON object. A missing
							// one gives an empty string, the parse throws, and the inner catch
							// skips just this event.
							jsonTempNode = new JSONObject(messageText3);
							event_id = jsonTempNode.optString("id").toString();

							messageText4 = jsonChildNode1.optString("display_attributes").toString();
							Log.e("messageText4", "" + messageText4);
							jsonTempNode1 = new JSONObject(messageText4);
							name = jsonTempNode1.optString("name").toString();
							date_time = jsonTempNode1.optString("date_time").toString();
							desc = jsonTempNode1.optString("description").toString();
							venue = jsonTempNode1.optString("venue").toString();

							jsonChildNode2 = new JSONObject(newMessage);
							messageText2 = jsonChildNode2.optString("interaction_attributes").toString();
							Log.e("messageText2", "" + messageText2);
							jsonChildNode3 = new JSONObject(messageText2);
							messageText5 = jsonChildNode3.optString("non_display_attributes").toString();
							Log.e("messageText5", "" + messageText5);

							jsonTempNode2 = new JSONObject(messageText5);
							url = jsonTempNode2.optString("submit_url").toString();

							messageText6 = jsonChildNode3.optString("interactions").toString();
							Log.e("messageText6", "" + messageText6);
							jsonChildNode4 = new JSONObject(messageText6);
							messageText7 = jsonChildNode4.optString("yes").toString();
							Log.e("messageText7", "" + messageText7);
							jsonChildNode5 = new JSONObject(messageText7);
							messageText10 = jsonChildNode5.optString("non_display_attributes").toString();
							Log.e("messageText10", "" + messageText10);

							jsonTempNode3 = new JSONObject(messageText10);
							yes_tag = jsonTempNode3.optString("tag_name").toString();
							yes_pull = jsonTempNode3.optString("pull_attributes").toString();

							// Parses the same text as jsonTempNode3, so messageText12 ends up
							// equal to yes_pull and is only logged.
							jsonChildNode6 = new JSONObject(messageText10);
							messageText12 = jsonChildNode6.optString("pull_attributes").toString();
							Log.e("messageText12", "" + messageText12);

							messageText11 = jsonChildNode5.optString("display_attributes").toString();
							Log.e("messageText11", "" + messageText11);
							jsonTempNode4 = new JSONObject(messageText11);
							yes_name = jsonTempNode4.optString("interaction_name").toString();
							messageText8 = jsonChildNode4.optString("maybe").toString();
							Log.e("messageText8", "" + messageText8);
							jsonChildNode7 = new JSONObject(messageText8);

							messageText13 = jsonChildNode7.optString("non_display_attributes").toString();
							Log.e("messageText13", "" + messageText13);
							jsonTempNode5 = new JSONObject(messageText13);
							maybe_tag = jsonTempNode5.optString("tag_name").toString();
							maybe_pull = jsonTempNode5.optString("pull_attributes").toString();

							messageText14 = jsonChildNode7.optString("display_attributes").toString();
							Log.e("messageText14", "" + messageText14);
							jsonTempNode6 = new JSONObject(messageText14);
							maybe_name = jsonTempNode6.optString("interaction_name").toString();
							messageText9 = jsonChildNode4.optString("no").toString();
							Log.e("messageText9", "" + messageText9);
							jsonChildNode8 = new JSONObject(messageText9);

							messageText15 = jsonChildNode8.optString("non_display_attributes").toString();
							Log.e("messageText15", "" + messageText15);
							jsonTempNode7 = new JSONObject(messageText15);
							no_tag = jsonTempNode7.optString("tag_name").toString();
							no_pull = jsonTempNode7.optString("pull_attributes").toString();

							messageText16 = jsonChildNode8.optString("display_attributes").toString();
							Log.e("messageText16", "" + messageText16);
							jsonTempNode8 = new JSONObject(messageText16);
							no_name = jsonTempNode8.optString("interaction_name").toString();

							// an event stored before (an earlier sign-in) keeps its rows and read state
							if (!dbController.insertNotification(event_id, "event", name, "", "1"))
								continue;
							// insertEvent and the updates below run only for a newly inserted
							// notification; the updates fill in the full event and notification
							// text.
							dbController.insertEvent(event_id, name, "insert");
							// The second line of the notification text depends on which fields are
							// filled. desc Talk with venue Hall gives Talk then Hall, with no
							// date_time. desc Talk with no venue gives Talk then date_time. No
							// desc with venue Hall gives Hall then date_time. Neither gives
							// date_time alone.
							dbController.updateNotification(event_id, "event", name, !desc.equals("") ? desc + "\n" + (!venue.equals("") ? venue : date_time) : (!venue.equals("") ? venue + "\n" : "") + date_time);
							dbController.updateEvent(event_id, name, date_time, desc, venue, url, 
									yes_name, yes_tag, no_name, no_tag, maybe_name, maybe_tag,
									yes_pull, no_pull, maybe_pull);
							dbController.updateNotificationObjectDownloadTime(event_id, "event");
							// The server hears of receipt and download only for events stored for
							// the first time.
							Util.notifyServer(getApplicationContext(), event_id, "event", "received");
							Util.notifyServer(getApplicationContext(), event_id, "event", "object_downloaded");
						} catch (JSONException e) {
							ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
							e.printStackTrace();
						}
						}
					}
					
					// Runs after the events loop, so events stored above can take their recorded
					// response.
					jsonMainNode = jObj.getJSONArray("eventresponse");
					for(int j = 0; j < jsonMainNode.length(); j++)
					{
						JSONObject jsonEventResponse = jsonMainNode.getJSONObject(j);
						dbController.updateEvent(jsonEventResponse.optString("event_id") ,jsonEventResponse.optString("response"));
					}
				
				} catch (JSONException e) {
					ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: " + e.getMessage());
					e.printStackTrace();
				}
				// Reached after any JSON error as well, so the user enters the app with whatever
				// was saved.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();

			} else {
				progressDialog.dismiss();
				AlertDialog.Builder altD = new AlertDialog.Builder(
						LoginRegistrationChooser.this);
				altD.setTitle("Error");
				altD.setMessage("There was some problem in Login. Please try again.");
				ClientLog.writeLog(LoginRegistrationChooser.this, "LoginRegistrationChooser: There was some problem in Login");
				altD.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				altD.show();
			}
		}
	}
}
