/*
 * Signs a user in against a server, downloads that user's events into the local database, and only
 * then opens the main screen; it also offers a forgot-password request. The login button checks
 * both fields and starts LoginOperation. On success that task saves session data and calls
 * syncEvents, which runs syncEventsOperation; only that task's completion starts MainActivity and
 * finishes this activity. Each task posts form-encoded fields over a URLConnection and parses the
 * whole reply into a JSONObject. Its onPostExecute reads the parsed reply from a field rather than
 * from the task's return value, which is always null.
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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	Button btnLogin;
	EditText editEmail, editPassword;
	TextView txtForgotPassword;
	/**
	 * The three URLs come from string resources in onCreate; each task receives its URL as
	 * params[0].
	 */
	String username, password, loginURL, forgotPasswordURL,
			syncEventURL;
	static InputStream is = null;
	static String          json       = "";
	/**
	 * The parsed server reply, shared by LoginOperation and syncEventsOperation. Each of them sets
	 * it to null in onPreExecute, so a null here in onPostExecute means the request or the parse
	 * failed.
	 */
	static JSONObject      jObj       = null;
	ProgressDialog         progressDialog;
	/**
	 * Editor from prefs; the login success path puts the welcome flag through it and commits.
	 */
	SharedPreferences.Editor editor;
    SharedPreferences        prefs;
	/**
	 * Filled with email, password, language and name only after a successful login reply.
	 */
	SessionManager session;
	/**
	 * forgotPasswordMail is written by the dialog's Ok handler and read later in
	 * ForgotPasswordOperation.doInBackground.
	 */
	String language, forgotPasswordMail, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Util.setDefaultFont(LoginActivity.this, "MONOSPACE",
				"fonts/oswald_regular.ttf");
		// Fade-in for entering; onBackPressed uses the matching fade-out when leaving.
		overridePendingTransition(R.anim.fadein, R.anim.fadein);
		loginURL = getString(R.string.loginURL);
		forgotPasswordURL = getString(R.string.forgotPasswordURL);
		syncEventURL = getString(R.string.syncEventURL);
		editEmail = (EditText) findViewById(R.id.editEmailid);
		editPassword = (EditText) findViewById(R.id.editPassword);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		btnLogin = (Button) findViewById(R.id.BtnLogin);
		// Built on the application context, so the session store does not hold this activity.
		session = new SessionManager(getApplicationContext());
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// as registered: a trailing space from the keyboard is not part of the email
				username = editEmail.getText().toString().trim();
				// The password is not trimmed, so surrounding spaces are sent as typed. The blank
				// check below trims, so a password of only spaces is rejected as empty.
				password = editPassword.getText().toString();

				Log.e("input values login", "" + username);

				// Email is checked before password, so at most one inline error appears per tap.
				if (username.trim().length() > 0) {

					if (password.trim().length() > 0) {

						// Connectivity is checked before any task starts; offline, only an alert
						// appears and no request is made.
						if (Util.isInternetOn(getApplicationContext())) {

							// LoginOperation reads username and password from the fields when it
							// builds the body, so they must be set before execute.
							new LoginOperation().execute(loginURL);

						} else {

							// Internet Connection is not present
							AlertDialog.Builder alertD = new AlertDialog.Builder(
									LoginActivity.this);
							alertD.setTitle("Internet Connectivity");
							alertD.setMessage("No Network Connectivity");
							alertD.setPositiveButton("Ok",
									new AlertDialog.OnClickListener() {

										// An empty handler: the button only closes the dialog.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							alertD.show();
						}
					}

					else {
						editPassword.setError("This field can not be blank");
					}
				}

				else {
					editEmail.setError("This field can not be blank");

				}

			}
		});

		txtForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				generateDialogue();

			}

		});
	}

	/**
	 * Shows a two-line email input in a dialog. Ok trims the text into forgotPasswordMail and, if
	 * online, starts ForgotPasswordOperation; Cancel only closes the dialog. No blank check is
	 * made, so an empty input is posted as it is.
	 */
	public void generateDialogue() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setSingleLine(false);
		input.setGravity(Gravity.LEFT | Gravity.TOP);
		input.setHorizontalScrollBarEnabled(false);
		input.setVerticalScrollBarEnabled(true);
		input.setLines(2);
		input.setTextSize(20);
		// Combining the class and variation flags asks the keyboard for an email layout.
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setTitle("Enter your Email ID");
		builder.setView(input);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				forgotPasswordMail = input.getText().toString().trim();
				Log.e("string value", "" + forgotPasswordMail);
				if (Util.isInternetOn(getApplicationContext())) {
					new ForgotPasswordOperation().execute(forgotPasswordURL);

				} else {
					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("No Network Connectivity");
					alertD.setMessage("Turn internet on and try again!");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();
				}

			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.show();

	}

	@Override
	public void onBackPressed() {
		// The fade-out is applied after super, so it replaces the default exit animation of the
		// finish that super starts.
		super.onBackPressed();
		overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("In facebook onActivityResult", "onActivityResult " + requestCode
				+ " " + resultCode + " " + data);
		// Every result is passed to the active Facebook Session, whatever requestCode it carries,
		// so its login flow can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Posts "user" and "pass" and, on a reply containing "success", stores the session and hands
	 * over to syncEvents. Otherwise it shows an error dialog chosen by words found in the reply.
	 */
	private class LoginOperation extends AsyncTask<String, Void, JSONObject> {

		String response;
		String Content;
		String data = "";

		@Override
		protected void onPreExecute() {

			jObj = null;
			try {
				// A new progress dialog is created for each task; every branch of onPostExecute
				// dismisses it before showing anything else.
				progressDialog = CustomProgressDialog.init(LoginActivity.this);
				progressDialog.show();
				data += "&" + URLEncoder.encode("user", "UTF-8") + "="
						+ URLEncoder.encode(username, "UTF-8");
				data += "&" + URLEncoder.encode("pass", "UTF-8") + "="
						+ URLEncoder.encode(password, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				ClientLog.writeLog(LoginActivity.this, "LoginActivity:"
						+ e.getMessage());
				e.printStackTrace();
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {

				// Defined URL where to send data

				URL url = new URL(params[0]);

				Log.e(url.toString(), "URLmsg");

				// Send POST data request

				URLConnection conn = url.openConnection();
				// Enabling output makes the connection send the written body, which for an HTTP
				// URL turns the request into a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				Log.e("hi", "hi");

				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					Log.e(line, "LINE");
					// readLine strips line breaks, so the lines are joined without separators;
					// JSON does not need them.
					sb.append(line);

				}

				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");
				// Throws JSONException when the reply is not a JSON object, for example an array
				// or an HTML page, so jObj stays null.
				jObj = new JSONObject(Content);
				Log.e("jObj", jObj.toString());
			} catch (Exception ex) {
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
						+ ex.getMessage());

			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs on the UI thread, where dialogs and session writes are made.
			if (jObj != null) {

				Log.e("jObj", jObj.toString());
				progressDialog.dismiss();

				// The outcome comes from a substring search of the whole serialized reply, not
				// from one key, so "success" anywhere, even inside a value, counts. The checks run
				// in order, so a reply holding both "success" and "Invalid Password" is a success.
				// A reply that matches none of them only dismisses the progress dialog and leaves
				// the screen as it is.
				if (jObj.toString().contains("success")) {

					Log.e("jsonvalue after login",
							"" + jObj.optString("language") + " "
									+ jObj.optString("name"));

					session.createEmailSession(username, password);
					// optString gives an empty string when the key is absent, so a reply without
					// language or name still logs in.
					session.createLangSession(jObj.optString("language"));
					session.createNameSession(jObj.optString("name"));
					// commit writes the preference before returning, ahead of the sync step.
					editor.putInt("welcome", Util.SuccessfulLogin);
					editor.commit();
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: Successful Login");
					// The next step; this activity stays open until the sync task finishes.
					syncEvents();
				} else if (jObj.toString().contains("Invalid Username")) {

					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("Invalid Email ID or Password");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

					return;
				} else if (jObj.toString().contains("Invalid Password")) {

					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("Invalid Email ID or Password");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

					return;
				} else if (jObj.toString().contains("failure")) {

					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("There was some problem in Login. Please try again.");
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: There was some problem in Login");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

					return;
				}

			} else {
				// Reached when the request or the parse failed; the user stays on the login
				// screen.
				progressDialog.dismiss();
				AlertDialog.Builder alertD = new AlertDialog.Builder(
						LoginActivity.this);
				alertD.setTitle("Error");
				alertD.setMessage("There was some problem in Login. Please try again.");
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: There was some problem in Login");
				alertD.setPositiveButton("Ok",
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertD.show();

				return;
			}
		}

	}
	
	/**
	 * Starts the event download. It relies on username having been set by the login click, because
	 * that value is sent as userid.
	 */
	public void syncEvents()
	{
		new syncEventsOperation().execute(syncEventURL);
	}
	
	/**
	 * Posts userid and the device time, stores each new event and its notification in SQLite, and
	 * applies the saved responses. It then opens MainActivity. Any JSON error while processing is
	 * logged but still leads to MainActivity; only a failed request or a failed parse of the reply
	 * keeps the user here.
	 */
	private class syncEventsOperation extends AsyncTask<String, Void, JSONObject> {
		String response;
		String Content;
		String data = "";
		SQLiteController dbController;

		@Override
		protected void onPreExecute() {

			// Resetting the shared reply is harmless here because LoginOperation's onPostExecute
			// has already read it.
			jObj = null;
			try {
				dbController = SQLiteController.getInstance(getApplicationContext());
				Calendar cal = Calendar.getInstance();
				// Device-local time on a 24-hour clock; after URL encoding, 15:05:09 becomes
				// 15%3A05%3A09 and the space becomes "+".
				SimpleDateFormat format1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String datetime = format1.format(cal.getTime());
				progressDialog = CustomProgressDialog.init(LoginActivity.this);
				progressDialog.show();
				// The userid is the same trimmed email the user logged in with.
				data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
						+ URLEncoder.encode(username, "UTF-8");
				data += "&" + URLEncoder.encode("device_datetime", "UTF-8") + "="
						+ URLEncoder.encode(datetime, "UTF-8");
				

				Log.e("data in preexecute", "" + data);

			} catch (UnsupportedEncodingException e) {
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
						+ e.getMessage());
				e.printStackTrace();
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {

				// Defined URL where to send data

				URL url = new URL(params[0]);

				Log.e(url.toString(), "URLmsg");

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				Log.e(data, "data");
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				Log.e("hi", "hi");

				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					Log.e(line, "LINE");
					sb.append(line);

				}

				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");
				jObj = new JSONObject(Content);
				Log.e("jObj", jObj.toString());
			} catch (Exception ex) {
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
						+ ex.getMessage());

			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (jObj != null) {

				Log.e("jObj", jObj.toString());
				progressDialog.dismiss();
				
				try {
					// getJSONArray throws when "events" is missing or is not an array. The outer
					// catch then skips both the events loop and the responses loop, but
					// MainActivity is still opened.
					JSONArray eventsJsonArray = jObj.getJSONArray("events");
					for (int i = 0; i < eventsJsonArray.length(); i++) {
						
						// An element is processed when its own compact JSON text contains
						// "type":"event". The second test looks at the whole reply for the
						// single-quoted form, and when that matches, every element passes.
						if(eventsJsonArray.get(i).toString().contains("\"type\":\"event\"") || jObj.toString().contains("'type':'event'"))
						{
							String newMessage = eventsJsonArray.get(i).toString();
							try {

								// Nested objects come back from optString as JSON text and are
								// parsed again at each level: element, then
								// non_interaction_attributes, then its display and non-display
								// attributes.
								JSONObject jsonChildNode1 = new JSONObject(newMessage);
								String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
								Log.e("messageText1", ""+messageText1);
								
								

								try {
									// If this text does not parse as an object, jsonChildNode1
									// stays the whole element, so the attribute lookups below run
									// at its top level.
									jsonChildNode1 = new JSONObject(messageText1);

								} catch (JSONException e) {
									ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
											+ e.getMessage());
									e.printStackTrace();
								}

								// The event id comes from non_display_attributes.id; it is the key
								// for every database and server call below.
								String messageText3 = jsonChildNode1
										.optString("non_display_attributes")
										.toString();
								Log.e("messageText3", ""+messageText3);
								JSONObject jsonTempNode = new JSONObject(
										messageText3);
								String event_id = jsonTempNode
										.optString("id").toString();

								// The display attributes hold name, date_time, description and
								// venue; a missing key yields an empty string, not an error.
								String messageText4 = jsonChildNode1
										.optString("display_attributes")
										.toString();
								Log.e("messageText4", ""+messageText4);
								JSONObject jsonTempNode1 = new JSONObject(
										messageText4);

								String name = jsonTempNode1
										.optString("name").toString();
								String date_time = jsonTempNode1
										.optString("date_time").toString();
								String desc = jsonTempNode1
										.optString("description").toString();
								String venue = jsonTempNode1
										.optString("venue").toString();

								// The element is parsed again to reach interaction_attributes,
								// which hold the submit_url and the yes/maybe/no interactions.
								JSONObject jsonChildNode2 = new JSONObject(
										newMessage);
								String messageText2 = jsonChildNode2
										.optString("interaction_attributes")
										.toString();
								Log.e("messageText2", ""+messageText2);
								JSONObject jsonChildNode3 = new JSONObject(
										messageText2);
								String messageText5 = jsonChildNode3
										.optString("non_display_attributes")
										.toString();
								Log.e("messageText5", ""+messageText5);
								JSONObject jsonTempNode2 = new JSONObject(
										messageText5);
								String url = jsonTempNode2
										.optString("submit_url").toString();
								String messageText6 = jsonChildNode3
										.optString("interactions").toString();
								Log.e("messageText6", ""+messageText6);
								// The interactions object must have "yes", "maybe" and "no"
								// children, each with non-display attributes (tag_name,
								// pull_attributes) and display attributes (interaction_name). If
								// any part fails to parse, the inner catch skips this event only,
								// and the loop goes on with the next one.
								JSONObject jsonChildNode4 = new JSONObject(
										messageText6);
								String messageText7 = jsonChildNode4.optString(
										"yes").toString();
								Log.e("messageText7", ""+messageText7);
								JSONObject jsonChildNode5 = new JSONObject(
										messageText7);
								String messageText10 = jsonChildNode5
										.optString("non_display_attributes")
										.toString();
								Log.e("messageText10", ""+messageText10);
								JSONObject jsonTempNode3 = new JSONObject(
										messageText10);
								String yes_tag = jsonTempNode3
										.optString("tag_name").toString();
								String yes_pull = jsonTempNode3
										.optString("pull_attributes")
										.toString();

								JSONObject jsonChildNode6 = new JSONObject(
										messageText10);
								String messageText12 = jsonChildNode6.optString(
										"pull_attributes").toString();
								Log.e("messageText12", ""+messageText12);
								

								String messageText11 = jsonChildNode5
										.optString("display_attributes")
										.toString();
								Log.e("messageText11", ""+messageText11);
								JSONObject jsonTempNode4 = new JSONObject(
										messageText11);
								String yes_name = jsonTempNode4
										.optString("interaction_name")
										.toString();

								String messageText8 = jsonChildNode4.optString(
										"maybe").toString();
								Log.e("messageText8", ""+messageText8);
								JSONObject jsonChildNode7 = new JSONObject(
										messageText8);
								String messageText13 = jsonChildNode7
										.optString("non_display_attributes")
										.toString();
								Log.e("messageText13", ""+messageText13);
								JSONObject jsonTempNode5 = new JSONObject(
										messageText13);
								String maybe_tag = jsonTempNode5
										.optString("tag_name").toString();
								String maybe_pull = jsonTempNode5
										.optString("pull_attributes")
										.toString();

								String messageText14 = jsonChildNode7
										.optString("display_attributes")
										.toString();
								Log.e("messageText14", ""+messageText14);
								JSONObject jsonTempNode6 = new JSONObject(
										messageText14);
								String maybe_name = jsonTempNode6
										.optString("interaction_name")
										.toString();

								String messageText9 = jsonChildNode4.optString(
										"no").toString();
								Log.e("messageText9", ""+messageText9);
								JSONObject jsonChildNode8 = new JSONObject(
										messageText9);
								String messageText15 = jsonChildNode8
										.optString("non_display_attributes")
										.toString();
								Log.e("messageText15", ""+messageText15);
								JSONObject jsonTempNode7 = new JSONObject(
										messageText15);
								String no_tag = jsonTempNode7
										.optString("tag_name").toString();
								String no_pull = jsonTempNode7
										.optString("pull_attributes")
										.toString();

								String messageText16 = jsonChildNode8
										.optString("display_attributes")
										.toString();
								Log.e("messageText16", ""+messageText16);
								JSONObject jsonTempNode8 = new JSONObject(
										messageText16);
								String no_name = jsonTempNode8
										.optString("interaction_name")
										.toString();

								// an event stored before (an earlier sign-in) keeps its rows and read state
								if (!dbController.insertNotification(event_id, "event", name, "", "1"))
									continue;
								// This is reached only for an event whose notification row was
								// just created, so the event row and the steps below run once per
								// event id.
								dbController.insertEvent(event_id, name,"insert");
								// The notification text joins the available parts with a newline.
								// Description "Gala" with venue "Hall" gives "Gala\nHall". "Gala"
								// with no venue gives "Gala\n" plus the date_time. No description
								// with "Hall" gives "Hall\n" plus the date_time, and neither gives
								// only the date_time.
								dbController.updateNotification(
									event_id,
									"event",
									name,
									!desc.equals("")
											? desc + "\n" + (!venue.equals("") ? venue : date_time)
											: (!venue.equals("") ? venue + "\n" : "") + date_time);
								
								
								// The arguments are ordered as the yes, no and maybe names and
								// tags, then the yes, no and maybe pull attributes; keep this
								// order when changing the call.
								dbController.updateEvent(event_id, name,
										date_time, desc, venue, url,
										yes_name, yes_tag, no_name, no_tag,
										maybe_name, maybe_tag, yes_pull,
										no_pull, maybe_pull);
								dbController.updateNotificationObjectDownloadTime(event_id, "event");
								// The server is told "received" and then "object_downloaded" for
								// each new event; skipped events send neither.
								Util.notifyServer(getApplicationContext(),
										event_id, "event", "received");
								Util.notifyServer(getApplicationContext(),
										event_id, "event", "object_downloaded");
								

							} catch (JSONException e) {
								ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
										+ e.getMessage());
								e.printStackTrace();
							}

						
					}
				}
					// Applied after the events loop so that responses can refer to events just
					// inserted. A missing "eventresponse" array, or an element that is not an
					// object, stops here, but events stored above remain.
					JSONArray eventsResponseJsonArray = jObj.getJSONArray("eventresponse");
					for (int j = 0; j < eventsResponseJsonArray.length(); j++) {
						
						JSONObject jsonEventResponse = eventsResponseJsonArray.getJSONObject(j);
						// This two-argument updateEvent takes the event id and the user's
						// response.
						dbController.updateEvent(
							jsonEventResponse.optString("event_id"),
							jsonEventResponse.optString("response"));
					}
				}
				catch (JSONException e) {
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
							+ e.getMessage());
					e.printStackTrace();
				}
				
				
				
				// finish removes the login screen, so going back from MainActivity does not return
				// here.
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				// The session saved by LoginOperation is already in place, yet the user stays on
				// the login screen with an error.
				progressDialog.dismiss();
				AlertDialog.Builder alertD = new AlertDialog.Builder(
						LoginActivity.this);
				alertD.setTitle("Error");
				alertD.setMessage("There was some problem in Login. Please try again.");
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: There was some problem in Login");
				alertD.setPositiveButton("Ok",
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertD.show();

				return;
			}
		}

	}

	/**
	 * Its own jObj field hides the shared static one. It starts null for each new task, so no
	 * reset is needed and the login tasks' reply is left alone.
	 */
	private class ForgotPasswordOperation extends
			AsyncTask<String, Void, JSONObject> {

		JSONArray jsonMainNode;
		String Content;
		String data = "";
		JSONObject jObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.init(LoginActivity.this);
			progressDialog.show();

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			try {

				data += "&" + URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(forgotPasswordMail, "UTF-8");

				Log.e(data, "forgot password");
				// Defined URL where to send data

				URL url = new URL(params[0]);

				Log.e(url.toString(), "URLmsg");

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				Log.e(data, "user");
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					Log.e(line, "LINE");
					sb.append(line + "");

				}

				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");
				jObj = new JSONObject(Content);
				Log.e("jObj", jObj.toString());
			} catch (Exception ex) {
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: "
						+ ex.getMessage());

			}

			return null;

		}

		protected void onPostExecute(JSONObject result) {
			if (jObj != null) {
				progressDialog.dismiss();
				// The checks run in this order: "failure", then "invalid", then "success", each a
				// substring of the whole reply. So a reply containing both "failure" and "success"
				// shows the error. Unlike login, an unmatched reply still shows an error dialog.
				if (jObj.toString().contains("failure")) {
					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("Some error occurred while sending you an email. Please try again later!");
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: Some error occurred while sending you an email");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

				} else if (jObj.toString().contains("invalid")) {

					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("Email ID does not exist");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

				} else if (jObj.toString().contains("success")) {
					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					// The success dialog has no title, only the message.
					alertD.setMessage("Your new password has been sent to your Email ID");
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: Your new password has been sent to your Email ID");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

				} else {
					AlertDialog.Builder alertD = new AlertDialog.Builder(
							LoginActivity.this);
					alertD.setTitle("Error");
					alertD.setMessage("Some error occurred while sending you an email. Please try again later!");
					ClientLog.writeLog(LoginActivity.this, "LoginActivity: Some error occurred while sending you an email");
					alertD.setPositiveButton("Ok",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertD.show();

				}

			} else {
				// Reached when the request or the parse failed; the same message as for a
				// "failure" reply is shown.
				progressDialog.dismiss();

				AlertDialog.Builder alertD = new AlertDialog.Builder(
						LoginActivity.this);
				alertD.setTitle("Error");
				alertD.setMessage("Some error occurred while sending you an email. Please try again later!");
				ClientLog.writeLog(LoginActivity.this, "LoginActivity: Some error occurred while sending you an email");
				alertD.setPositiveButton("Ok",
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertD.show();

				return;
			}
		}
	}

}
