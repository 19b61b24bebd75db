/*
 * Receives GCM push intents on the IntentService worker thread, saves the latest "note" payload in
 * the default SharedPreferences and, once the "welcome" flag equals Util.SuccessfulLogin, passes
 * it to insertPushMessage. insertPushMessage picks a content branch with a substring test for the
 * type. It unpacks id, version, action, title and submit_url from nested JSON. It then inserts,
 * updates by version or deletes rows through the SQLiteController singleton. Each change is
 * followed by some mix of a tray notification from generateNotification, a local
 * UPDATE_MAINACTIVITY broadcast, a content download, a status report to the server and a ClientLog
 * entry. insertPushMessage sets the dbController field, and mediaUpdated and mediaDeleted read it,
 * so those helpers work only when called from inside it.
 */
package com.fenmelio.rkb.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.tabnavigation.TabViewActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.DownloadHelper;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import org.json.JSONObject;

/**
 * IntentService queues incoming intents and hands them to onHandleIntent one at a time on a single
 * worker thread, so two pushes are never processed at the same time by this service.
 */
public class GCMIntentService extends IntentService {

	/**
	 * The name passed to super is the name IntentService gives its worker thread; it has no effect
	 * on message handling.
	 */
	public GCMIntentService() {
		super("GcmIntentService");
	}

	private static final String TAG = "GCMIntentService";
	String regid;
	/**
	 * editor and prefs are reassigned on every data message in onHandleIntent, so nothing in them
	 * carries over from one intent to the next.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	/**
	 * Assigned at the start of insertPushMessage and then read by mediaUpdated and mediaDeleted,
	 * which never assign it themselves; calling those helpers before insertPushMessage has run
	 * would find it unset.
	 */
	SQLiteController dbController;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Only ordinary data messages pass this test: an empty bundle or any other GCM message
		// type, such as a send error or a deleted-messages notice, falls straight through to
		// completing the wakeful intent.
		if (!extras.isEmpty() // has effect of unparcelling Bundle
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) { // A regular message

			Log.i(TAG,
					"Completed work @ " + SystemClock.elapsedRealtime());

			Log.i(TAG, "Received: " + extras.toString());

			// The whole content description arrives as one JSON string under the "note" key;
			// getString returns null when that key is absent.
			String message = extras.getString("note");
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			editor = prefs.edit();
			// The note is saved under "msg" before the welcome check, so the latest payload is
			// kept in preferences even when it is not processed into the database.
			editor.putString("msg", message);
			// commit blocks until the preferences are written; that blocking happens on the
			// IntentService worker thread, not the main thread.
			editor.commit();
			Log.e("intent content", message + "");
			// A flag that has never been written reads as -1 here.
			int welcome = prefs.getInt("welcome", -1);
			Log.e(String.valueOf(welcome), "pref I");
			// Content is only stored once the welcome flow has completed
			// a message without a "note" carries nothing to store
			if (welcome == Util.SuccessfulLogin && message != null) {
				insertPushMessage(message, getApplicationContext());
			}
		}

		// Reached for every intent, whether or not it was a data message, because
		// insertPushMessage catches its own exceptions; this hands the intent back to
		// GcmBroadcastReceiver so its hold on the delivery is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Insert the content in the database table according to type of content
	 * 
	 * @param newMessage
	 * @param context
	 */

	public void insertPushMessage(String newMessage, Context context) {

		// Scratch strings and JSON nodes shared by all branches; each branch assigns the ones it
		// uses before reading them, so nothing passes from one branch to another.
		String messageText, messageText1, messageText11, messageText33,
				messageText3, messageText4, messageText44;
		String action, msg_title;
		JSONObject jsonChildNode1, jsonChildNode11, jsonChildNode12,
				jsonChildNode13, jsonTempNode, jsonTempNode1, jsonTempNode2;

		// Storing the controller in the field, not a local, is what lets mediaUpdated and
		// mediaDeleted reach the same database instance later in this call.
		dbController = SQLiteController.getInstance(context);
		if (newMessage != null)
			Log.e("content of push", newMessage + "");
		// Branches are chosen by a plain substring test over the whole payload, in the fixed order
		// event, audio, message, soham, mala, image, video. Both the double-quoted and
		// single-quoted forms match, and the first branch whose text appears anywhere wins. A
		// payload that matches none is dropped with no further logging.
		if (newMessage.contains("\"type\":\"event\"")
				|| newMessage.contains("'type':'event'")) {
			// insert for Event
			try {
				// The payload is parsed twice from the same string. The first parse reads
				// non_interaction_attributes, whose non_display_attributes holds id and version
				// and whose display_attributes holds title. The second reads
				// interaction_attributes, whose non_display_attributes holds submit_url. optString
				// turns a nested object back into JSON text, or gives "" when the key is missing,
				// and new JSONObject("") throws, so any missing level ends in the catch below.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText11 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText11);
				messageText33 = jsonChildNode11.optString(
						"non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText33);
				// The event branch reads no action field, so an event can only be inserted or
				// updated, never deleted here.
				String event_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				messageText44 = jsonChildNode11.optString(
						"display_attributes").toString();
				jsonTempNode1 = new JSONObject(messageText44);
				String event_title = jsonTempNode1.optString("title");
				jsonChildNode12 = new JSONObject(newMessage);
				messageText1 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText1);
				messageText3 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText3);
				String object_url = jsonTempNode2.optString("submit_url")
						.toString();
				// A true result from insertNotification is treated as a first arrival; false sends
				// control to the version comparison as an already stored item.
				if (dbController.insertNotification(event_id, "event",
						event_title, object_url, version)) {
					// The notification row is inserted before fetchContent runs because the
					// download is keyed by that row's database id, read back through
					// notification(event_id, "event").getId().
					dbController.insertEvent(event_id, event_title, "insert");
					generateNotification(getApplicationContext(),
							"You got new Event", "event", event_id);
					DownloadHelper.fetchContent(getApplicationContext(),
							object_url,
							dbController.notification(event_id, "event")
									.getId());
					// Reports to the server that this id and type were "received"; the delete
					// paths report "deleted" instead.
					Util.notifyServer(this.getApplicationContext(), event_id,
							"event", "received");
					ClientLog.writeLog(context,
							"GCMIntentService: New event received. ID:"
									+ event_id + " Version: " + version);
				} else {
					// update section
					if (Integer.parseInt(version) > Integer.parseInt(dbController
							.notification(event_id, "event").getVersion())) {
						// check for the old version
						dbController.updateNotification_edit(event_id, "event",
								event_title, object_url, version);
						dbController.insertEvent(event_id, event_title, "edit");
						generateNotification(getApplicationContext(),
								"You got new Event", "event", event_id);
						// generateNotification has already sent this same action once, so
						// listeners get the refresh request twice for an event update.
						Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
						LocalBroadcastManager.getInstance(
								context.getApplicationContext()).sendBroadcast(
								i);
						// Unlike the other types, events fetch content on both insert and update
						// without asking checkNotificationDescription first.
						DownloadHelper.fetchContent(getApplicationContext(),
								object_url,
								dbController.notification(event_id, "event")
										.getId());
						Util.notifyServer(getApplicationContext(), event_id,
								"event", "received");
						ClientLog
								.writeLog(context,
										"GCMIntentService: Event update received. ID:"
												+ event_id + " Version: "
												+ version);
					}

				}
			} catch (Exception e) {
				// Parsing, version and database failures all end here. The catch only logs, so
				// steps already finished before the failure, such as an inserted notification row,
				// are not undone.
				e.printStackTrace();
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
			}
		}

		else if (newMessage.contains("\"type\":\"audio\"")
				|| newMessage.contains("'type':'audio'")) {
			// insert for audio
			String title, object_url, audio_id;
			try {
				jsonChildNode1 = new JSONObject(newMessage);
				messageText1 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText1);
				messageText3 = jsonChildNode11
						.optString("non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText3);
				audio_id = jsonTempNode.optString("id").toString();
				String version_str = jsonTempNode.optString("version")
						.toString();
				// Any action other than exactly "delete", including "" when the key is missing, is
				// handled as an insert or update.
				action = jsonTempNode.optString("action").toString();

				messageText4 = jsonChildNode11.optString("display_attributes")
						.toString();
				jsonTempNode1 = new JSONObject(messageText4);
				title = jsonTempNode1.optString("title").toString();

				jsonChildNode12 = new JSONObject(newMessage);
				messageText11 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText11);
				messageText33 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText33);
				object_url = jsonTempNode2.optString("submit_url");
				// Audio, image and video take the paths of message: insert when new, update when
				// the version is strictly higher, and delete when the action is "delete".
				if (!action.equals("delete")) {
					// New audio raises the tray notification and starts the download before the
					// server is told; the download is skipped when checkNotificationDescription is
					// true for this id.
					if (dbController.insertNotification(audio_id, "audio",
							title, object_url, version_str)) {
						dbController.insertAudio(audio_id, title, "insert");
						generateNotification(getApplicationContext(),
								"You got new Audio!", "audio", audio_id);
						if (!dbController.checkNotificationDescription(audio_id,
								"audio"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											audio_id, "audio").getId());
						Util.notifyServer(this.getApplicationContext(),
								audio_id, "audio", "received");
						ClientLog.writeLog(context,
								"GCMIntentService: New audio received. ID:"
										+ audio_id + " Version: " + version_str);
					} else if (Integer.parseInt(version_str) > Integer.parseInt(dbController
							.notification(audio_id, "audio").getVersion())) {
						// The audio row is written with "edit" first; mediaUpdated then rewrites
						// the notification row with the new title, URL and version and does the
						// rest of the update.
						dbController.insertAudio(audio_id, title, "edit");
						mediaUpdated(context, audio_id, "audio", title, object_url,
								version_str, "You got new Audio!");
					}
				} else if (dbController.deleteNotification(audio_id, "audio")) {
					dbController.deleteAudio(audio_id);
					mediaDeleted(context, audio_id, "audio", version_str);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
			}

		} else if (newMessage.contains("\"type\":\"message\"")
				|| newMessage.contains("'type':'message'")) {
			try {
				// Messages follow the same nested layout as events, but also read action, so this
				// branch supports insert, update and delete.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText1 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText1);
				messageText3 = jsonChildNode11
						.optString("non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText3);
				String message_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				action = jsonTempNode.optString("action").toString();
				messageText44 = jsonChildNode11.optString(
						"display_attributes").toString();
				jsonTempNode1 = new JSONObject(messageText44);
				msg_title = jsonTempNode1.optString("title");
				jsonChildNode12 = new JSONObject(newMessage);
				messageText1 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText1);
				messageText3 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText3);
				String object_url = jsonTempNode2.optString("submit_url")
						.toString();
				// A message that is neither new nor newer is dropped quietly, just as in the media
				// branches.
				if (!action.equals("delete")) {
					if (dbController.insertNotification(message_id, "message",
							msg_title, object_url, version)) {
						dbController.insertMessage(message_id, msg_title,
								"insert");
						generateNotification(getApplicationContext(),
								"You got new Message", "message", message_id);
						Util.notifyServer(this.getApplicationContext(),
								message_id, "message", "received");
						ClientLog
								.writeLog(context,
										"GCMIntentService: New message received. ID:"
												+ message_id + " Version: "
												+ version);
						// For a new message the server is told before the download starts, the
						// reverse of the order in the audio, image and video insert paths.
						if (!dbController.checkNotificationDescription(
								message_id, "message"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											message_id, "message").getId());
					} else {
						// check for update
						if (Integer.parseInt(version) > Integer.parseInt(dbController
								.notification(message_id, "message")
								.getVersion())) {
							// Here the notification row is rewritten before the per-type row,
							// whereas the media branches write the per-type row and then call
							// mediaUpdated.
							dbController.updateNotification_edit(message_id,
									"message", msg_title, object_url, version);
							dbController.insertMessage(message_id, msg_title,
									"edit");
							generateNotification(getApplicationContext(),
									"You got new Message", "message",
									message_id);
							// Besides the broadcast generateNotification just sent, this sends a
							// second UPDATE_MAINACTIVITY for the same update.
							Intent i = new Intent(
									"com.fenmelio.rkb.UPDATE_MAINACTIVITY");
							LocalBroadcastManager.getInstance(
									context.getApplicationContext()).sendBroadcast(
									i);
							Util.notifyServer(this.getApplicationContext(),
									message_id, "message", "received");
							ClientLog
									.writeLog(context,
											"GCMIntentService: Message update received. ID:"
													+ message_id
													+ " Version: " + version);
							if (!dbController.checkNotificationDescription(
									message_id, "message"))
								DownloadHelper.fetchContent(
										getApplicationContext(), object_url,
										dbController.notification(message_id,
												"message").getId());
						}
					}
				} else {
					// No tray notification is raised for a delete, so this explicit broadcast is
					// the only refresh signal listeners receive.
					if (dbController.deleteNotification(message_id, "message")) {
						dbController.deleteMessage(message_id);
						Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
						LocalBroadcastManager.getInstance(
								context.getApplicationContext()).sendBroadcast(
								i);
						Util.notifyServer(this.getApplicationContext(),
								message_id, "message", "deleted");
						ClientLog
								.writeLog(context,
										"GCMIntentService: Message deleted. ID:"
												+ message_id + " Version: "
												+ version);
					}
				}

			} catch (Exception e) {
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
				e.printStackTrace();
			}

		} else if (newMessage.contains("\"type\":\"soham\"")
				|| newMessage.contains("'type':'soham'")) {
			// insert soham feature
			try {
				// soham follows the message branch step for step; only the type string, the tray
				// text and the insertSoham and deleteSoham calls differ.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText11 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText11);
				messageText33 = jsonChildNode11.optString(
						"non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText33);
				String soham_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				action = jsonTempNode.optString("action").toString();
				messageText44 = jsonChildNode11.optString(
						"display_attributes").toString();
				jsonTempNode1 = new JSONObject(messageText44);
				msg_title = jsonTempNode1.optString("title");
				jsonChildNode12 = new JSONObject(newMessage);
				messageText1 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText1);
				messageText3 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText3);
				String object_url = jsonTempNode2.optString("submit_url")
						.toString();
				if (!action.equals("delete")) {
					if (dbController.insertNotification(soham_id, "soham",
							msg_title, object_url, version)) {
						dbController.insertSoham(soham_id, msg_title, "insert");
						generateNotification(getApplicationContext(),
								"You got new Soham", "soham", soham_id);
						Util.notifyServer(this.getApplicationContext(),
								soham_id, "soham", "received");
						ClientLog
								.writeLog(context,
										"GCMIntentService: New soham received. ID:"
												+ soham_id + " Version: "
												+ version);
						if (!dbController.checkNotificationDescription(soham_id,
								"soham"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											soham_id, "soham").getId());
					} else {
						// Check for updation
						if (Integer.parseInt(version) > Integer.parseInt(dbController
								.notification(soham_id, "soham").getVersion())) {
							dbController.updateNotification_edit(soham_id,
									"soham", msg_title, object_url, version);
							dbController
									.insertSoham(soham_id, msg_title, "edit");
							generateNotification(getApplicationContext(),
									"You got new Soham", "soham", soham_id);
							Intent i = new Intent(
									"com.fenmelio.rkb.UPDATE_MAINACTIVITY");
							LocalBroadcastManager.getInstance(
									context.getApplicationContext()).sendBroadcast(
									i);
							Util.notifyServer(this.getApplicationContext(),
									soham_id, "soham", "received");
							ClientLog
									.writeLog(context,
											"GCMIntentService: Soham update received. ID:"
													+ soham_id + " Version: "
													+ version);
							if (!dbController.checkNotificationDescription(
									soham_id, "soham"))
								DownloadHelper.fetchContent(
										getApplicationContext(), object_url,
										dbController.notification(soham_id,
												"soham").getId());
						}
					}
				} else {
					// Same delete rule as messages: nothing happens unless deleteNotification
					// reports a removed row.
					if (dbController.deleteNotification(soham_id, "soham")) {
						dbController.deleteSoham(soham_id);
						Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
						LocalBroadcastManager.getInstance(
								context.getApplicationContext()).sendBroadcast(
								i);
						Util.notifyServer(this.getApplicationContext(),
								soham_id, "soham", "deleted");
						ClientLog
								.writeLog(context,
										"GCMIntentService: Soham deleted. ID:"
												+ soham_id + " Version: "
												+ version);
					}
				}
			} catch (Exception e) {
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
				e.printStackTrace();
			}
		} else if (newMessage.contains("\"type\":\"mala\"")
				|| newMessage.contains("'type':'mala'")) {
			// insert mala in db
			try {
				// mala also mirrors the message branch, using insertMala and deleteMala for the
				// per-type table.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText11 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText11);
				messageText33 = jsonChildNode11.optString(
						"non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText33);
				String mala_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				action = jsonTempNode.optString("action").toString();
				messageText44 = jsonChildNode11.optString(
						"display_attributes").toString();
				jsonTempNode1 = new JSONObject(messageText44);
				msg_title = jsonTempNode1.optString("title");
				jsonChildNode12 = new JSONObject(newMessage);
				messageText1 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText1);
				messageText3 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText3);
				String object_url = jsonTempNode2.optString("submit_url")
						.toString();
				if (!action.equals("delete")) {
					if (dbController.insertNotification(mala_id, "mala",
							msg_title, object_url, version)) {
						dbController.insertMala(mala_id, msg_title, "insert");
						generateNotification(getApplicationContext(),
								"You got new Mala", "mala", mala_id);
						Util.notifyServer(this.getApplicationContext(),
								mala_id, "mala", "received");
						ClientLog
								.writeLog(context,
										"GCMIntentService: New mala received. ID:"
												+ mala_id + " Version: "
												+ version);
						if (!dbController.checkNotificationDescription(mala_id,
								"mala"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											mala_id, "mala").getId());

					} else {
						// check for update
						if (Integer.parseInt(version) > Integer.parseInt(dbController
								.notification(mala_id, "mala").getVersion())) {
							dbController.updateNotification_edit(mala_id,
									"mala", msg_title, object_url, version);
							dbController
									.insertMala(mala_id, msg_title, "edit");
							// The intent is only built here; it is sent after
							// generateNotification, so the resulting order of broadcasts matches
							// the other update paths.
							Intent i = new Intent(
									"com.fenmelio.rkb.UPDATE_MAINACTIVITY");
							generateNotification(getApplicationContext(),
									"You got new Mala", "mala", mala_id);
							LocalBroadcastManager.getInstance(
									context.getApplicationContext()).sendBroadcast(
									i);
							Util.notifyServer(this.getApplicationContext(),
									mala_id, "mala", "received");
							ClientLog
									.writeLog(context,
											"GCMIntentService: Mala update received. ID:"
													+ mala_id + " Version: "
													+ version);
							if (!dbController.checkNotificationDescription(
									mala_id, "mala"))
								DownloadHelper.fetchContent(
										getApplicationContext(), object_url,
										dbController.notification(mala_id,
												"mala").getId());
						}
					}
				} else {
					if (dbController.deleteNotification(mala_id, "mala")) {
						dbController.deleteMala(mala_id);
						Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
						LocalBroadcastManager.getInstance(
								context.getApplicationContext()).sendBroadcast(
								i);
						Util.notifyServer(this.getApplicationContext(),
								mala_id, "mala", "deleted");
						ClientLog
								.writeLog(context,
										"GCMIntentService: Mala deleted. ID:"
												+ mala_id + " Version: "
												+ version);
					}
				}
			} catch (Exception e) {
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
				e.printStackTrace();
			}
		} else if (newMessage.contains("\"type\":\"image\"")
				|| newMessage.contains("'type':'image'")) {
			// insert for image
			try {
				// The image layout is the same as the other types; only the scratch variable names
				// differ. The display title is stored as image_name.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText4 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText4);
				messageText1 = jsonChildNode11.optString(
						"non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText1);
				String image_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				action = jsonTempNode.optString("action").toString();
				messageText11 = jsonChildNode11.optString(
						"display_attributes").toString();
				jsonTempNode1 = new JSONObject(messageText11);
				String image_name = jsonTempNode1.optString("title").toString();
				jsonChildNode12 = new JSONObject(newMessage);
				messageText = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText);
				messageText3 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText3);
				String object_url = jsonTempNode2.optString("submit_url");

				if (!action.equals("delete")) {
					if (dbController.insertNotification(image_id, "image",
							image_name, object_url, version)) {
						dbController.insertImage(image_id, image_name, "insert");
						generateNotification(getApplicationContext(),
								"You got new Image!", "image", image_id);
						if (!dbController.checkNotificationDescription(image_id,
								"image"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											image_id, "image").getId());
						Util.notifyServer(this.getApplicationContext(),
								image_id, "image", "received");
						ClientLog.writeLog(context,
								"GCMIntentService: New image received. ID:"
										+ image_id + " Version: " + version);
					} else if (Integer.parseInt(version) > Integer.parseInt(dbController
							.notification(image_id, "image").getVersion())) {
						// The image row is written with "edit" before mediaUpdated updates the
						// notification row, matching the audio and video update order.
						dbController.insertImage(image_id, image_name, "edit");
						mediaUpdated(context, image_id, "image", image_name, object_url,
								version, "You got new Image!");
					}
				} else if (dbController.deleteNotification(image_id, "image")) {
					dbController.deleteImage(image_id);
					mediaDeleted(context, image_id, "image", version);
				}
			} catch (Exception e) {
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
				e.printStackTrace();
			}

		} else if (newMessage.contains("\"type\":\"video\"")
				|| newMessage.contains("'type':'video'")) {
			// insert for video
			try {
				// video has the same insert, version-gated update and delete paths as audio and
				// image, finished by mediaUpdated and mediaDeleted.
				jsonChildNode1 = new JSONObject(newMessage);
				messageText3 = jsonChildNode1.optString(
						"non_interaction_attributes").toString();
				jsonChildNode11 = new JSONObject(messageText3);
				messageText33 = jsonChildNode11.optString(
						"non_display_attributes").toString();
				jsonTempNode = new JSONObject(messageText33);
				String video_id = jsonTempNode.optString("id").toString();
				String version = jsonTempNode.optString("version").toString();
				action = jsonTempNode.optString("action").toString();
				messageText4 = jsonChildNode11.optString("display_attributes")
						.toString();
				jsonTempNode1 = new JSONObject(messageText4);
				String video_title = jsonTempNode1.optString("title")
						.toString();
				jsonChildNode12 = new JSONObject(newMessage);
				messageText11 = jsonChildNode12.optString(
						"interaction_attributes").toString();
				jsonChildNode13 = new JSONObject(messageText11);
				messageText33 = jsonChildNode13.optString(
						"non_display_attributes").toString();
				jsonTempNode2 = new JSONObject(messageText33);
				String object_url = jsonTempNode2.optString("submit_url");
				if (!action.equals("delete")) {
					if (dbController.insertNotification(video_id, "video",
							video_title, object_url, version)) {
						dbController.insertVideo(video_id, video_title, "insert");
						generateNotification(getApplicationContext(),
								"You got new Video!", "video", video_id);
						if (!dbController.checkNotificationDescription(video_id,
								"video"))
							DownloadHelper.fetchContent(getApplicationContext(),
									object_url, dbController.notification(
											video_id, "video").getId());
						Util.notifyServer(this.getApplicationContext(),
								video_id, "video", "received");
						ClientLog.writeLog(context,
								"GCMIntentService: New video received. ID:"
										+ video_id + " Version: " + version);
					} else if (Integer.parseInt(version) > Integer.parseInt(dbController
							.notification(video_id, "video").getVersion())) {
						dbController.insertVideo(video_id, video_title, "edit");
						mediaUpdated(context, video_id, "video", video_title, object_url,
								version, "You got new Video!");
					}
				} else if (dbController.deleteNotification(video_id, "video")) {
					// mediaDeleted runs only after both the notification row and the video row
					// have been removed.
					dbController.deleteVideo(video_id);
					mediaDeleted(context, video_id, "video", version);
				}
			} catch (Exception e) {
				ClientLog.writeLog(context, "GCMIntentService: "
						+ e.getMessage());
				e.printStackTrace();
			}

		}

	}

	/**
	 * The rest of an audio, image or video update, once its new version row is stored: as the
	 * message update does it.
	 */
	private void mediaUpdated(Context context, String id, String type,
			String title, String object_url, String version, String message) {
		// Rewrites the stored notification with the incoming title, URL and version, so a later
		// push with the same version number no longer counts as newer.
		dbController.updateNotification_edit(id, type, title, object_url, version);
		// generateNotification sends UPDATE_MAINACTIVITY itself, so together with the send below
		// listeners receive it twice per media update.
		generateNotification(getApplicationContext(), message, type, id);
		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		LocalBroadcastManager.getInstance(context.getApplicationContext())
				.sendBroadcast(i);
		Util.notifyServer(this.getApplicationContext(), id, type, "received");
		ClientLog.writeLog(context, "GCMIntentService: " + type
				+ " update received. ID:" + id + " Version: " + version);
		// The download is skipped when checkNotificationDescription returns true for this id and
		// type; otherwise the fetched content is keyed by the notification row's id.
		if (!dbController.checkNotificationDescription(id, type))
			DownloadHelper.fetchContent(getApplicationContext(), object_url,
					dbController.notification(id, type).getId());
	}

	/**
	 * The rest of an audio, image or video delete, once its rows are removed: as the message
	 * delete does it.
	 */
	private void mediaDeleted(Context context, String id, String type,
			String version) {
		// Deletes raise no tray notification, so this is the only refresh broadcast for a removed
		// audio, image or video item.
		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		LocalBroadcastManager.getInstance(context.getApplicationContext())
				.sendBroadcast(i);
		Util.notifyServer(this.getApplicationContext(), id, type, "deleted");
		ClientLog.writeLog(context, "GCMIntentService: " + type
				+ " deleted. ID:" + id + " Version: " + version);
	}

	/**
	 * generate notification when a broadcast is received
	 * 
	 * @param context
	 * @param message
	 * @param typeOfContent
	 * @param object_id
	 */
	private static void generateNotification(Context context, String message,
			String typeOfContent, String object_id) {

		// NOTIFICATION_SERVICE is the constant inherited from Context; the static method uses the
		// caller's context, not the service instance.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// notificationtone holds "Default" for the system notification sound, the literal text
		// "null" for no sound, or any other string, which is parsed as a sound URI. A missing key
		// reads as "Default".
		String soundPath = prefs.getString("notificationtone", "Default");
		// Vibration is on unless the user has stored false under the "vibration" key.
		Boolean vibration = prefs.getBoolean("vibration", true);

		// The icon passed here is replaced two lines later by logo_notif; when is the timestamp
		// shown with the notification.
		Notification notification = new Notification(R.drawable.logo, message,
				when);

		notification.icon = R.drawable.logo_notif;
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		// A string resource picks the screen to open: "0" opens MainActivity, and any other value
		// opens TabViewActivity.
		String tab_view = context.getString(R.string.tab_view);
		if (tab_view.equals("0")) {
			notificationIntent = new Intent(context, MainActivity.class);
		} else {
			notificationIntent = new Intent(context, TabViewActivity.class);
		}
		// The opened activity receives the content type under NotificationMessage and the item id
		// under ID.
		notificationIntent.putExtra("NotificationMessage", typeOfContent);
		notificationIntent.putExtra("ID", object_id);
		Log.e("MSG  GCMMM intent", context + "");
		// CLEAR_TOP together with SINGLE_TOP lets a running instance of the target activity on top
		// of the stack receive this intent, instead of a new copy being stacked.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every call uses request code 0, so with FLAG_CANCEL_CURRENT the previous PendingIntent
		// is cancelled and rebuilt; tapping always delivers the extras of the most recent item.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The title shown is always the app name; message is the short per-type text such as "You
		// got new Audio!".
		notification.setLatestEventInfo(context, title, message, pendingIntent);

		// Only the exact text "null" leaves sound unset; an empty string or any other value goes
		// on to the URI parse.
		if (!soundPath.equals("null")) {
			if (soundPath.equals("Default")) {

				notification.sound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			} else {
				notification.sound = Uri.parse(soundPath);
			}

		}
		// Android reads the pattern as alternating off and on durations in milliseconds: wait 100,
		// vibrate 200, pause 100, vibrate 500, played once.
		if (vibration)
			notification.vibrate = new long[] { 100, 200, 100, 500 };
		// Auto-cancel removes the notification from the tray when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id Util.MY_NOTIFICATION_ID means each new notification replaces the previous one, so only the
		// latest item is ever shown in the tray.
		notificationManager.notify(Util.MY_NOTIFICATION_ID, notification);
		Log.e(TAG, "Sending broadcast from GCMintentservice");
		// Every notification also asks local listeners to refresh. The insert paths rely on this
		// broadcast alone, while the update paths send another one of their own.
		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);

	}
}
