/*
 * Downloads content for notifications in the background. A start command whose "type" extra is
 * "object" fetches a JSON document from a URL. A type of "audio", "image" or "video" fetches an
 * attachment file into a folder under the app's external files directory. Each fetched object is
 * parsed by its "type" field and written through dbController, then reported to the server with
 * Util.notifyServer and to the app with the local broadcast com.fenmelio.rkb.UPDATE_MAINACTIVITY;
 * audio, image and video objects then start their attachment download. All tasks share
 * onGoingTask, the list of URLs in progress: each task adds its URL when started and removes it
 * when done, and the task that empties the list stops the service.
 */
package com.fenmelio.rkb.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service 
{
	/**
	 * Set from SQLiteController.getInstance in onStartCommand, and again in each attachment task's
	 * onPostExecute. FetchPush.onPostExecute reads it, which works because a FetchPush is only
	 * created after onStartCommand has assigned it.
	 */
	SQLiteController dbController=null;
	/**
	 * One binder, shared by every client that binds.
	 */
	private final IBinder mBinder = new LocalBinder(); 
	/**
	 * Application context, taken in onCreate and again on each start command. The tasks use it for
	 * logging, folder paths, broadcasts and server calls.
	 */
	Context context;
	/**
	 * URLs of downloads in progress, used for the duplicate check, isDownloading and the stop
	 * decision. Every add and remove here happens in onStartCommand, onPreExecute or
	 * onPostExecute, which all run on the main thread in this class. The volatile keyword covers
	 * only the reference, not the list contents.
	 */
	volatile ArrayList<String> onGoingTask = new ArrayList<String>();
	
    /**
     * Returned from onBind so that a client in the same process can call getService and use this
     * service object directly, for example to ask isDownloading.
     */
    public class LocalBinder extends Binder 
    {
    	public DownloadService getService()
    	{
    		return DownloadService.this;
    	}
	}
    
    /**
     * Binding starts no download; only start commands do.
     */
    public IBinder onBind(Intent intent)
	{
     return mBinder;
	}

    /**
     * Only caches the application context; the database controller is fetched in onStartCommand.
     */
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        context = getApplicationContext();
    }
	
	/**
	 * Dispatches one request by its "type" extra. "object" starts a FetchPush unless the same
	 * object_url is already in onGoingTask. "audio", "video" and "image" start the matching
	 * attachment task with attachment_url and id, without that check. Every request also passes
	 * notification_id, which is carried into the UPDATE_MAINACTIVITY broadcasts so the UI can
	 * refresh that notification.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		
		context = getApplicationContext();
		dbController = SQLiteController.getInstance(context);
		
		// A sticky restart after the service was killed delivers no intent: nothing to start.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		// type must be present for the dispatch below. Values are compared exactly, so any other
		// value falls through and only the super call runs.
		String type = intent.getStringExtra("type");
		String notification_id = intent.getStringExtra("notification_id");
		
		if (type.equals("object"))
		{
			String object_url = intent.getStringExtra("object_url");
			
			// download process still not started
			if (!onGoingTask.contains(object_url))
			{
				ClientLog.writeLog(context, "DownloadService: Start downloading object from:" + object_url);
				// execute returns at once, and the URL is added to onGoingTask after it. This is
				// still in time, because onPostExecute is posted to the main thread, which stays
				// busy in this method until it returns.
				FetchPush fetchPush = new FetchPush();
				fetchPush.execute(object_url, notification_id);
	    		onGoingTask.add(object_url);
		    	Log.e("DownloadService", "Broadcast sent");
	    		
	    		// Tells the main activity that this notification's download has started, so the UI
	    		// can refresh its state.
	    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
	            i.putExtra("activity", "DownloadService");
	            i.putExtra("notification_id", notification_id);
	    		
				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
			}
		}
		
		else if (type.equals("audio"))
		{
			String audio_url = intent.getStringExtra("attachment_url");
			String audio_id = intent.getStringExtra("id");
			
				ClientLog.writeLog(context, "DownloadService: Start downloading audio attachment from:" + audio_url);
				DownloadFileAudio downloadFileAudio = new DownloadFileAudio();
				// setURL must come before execute, because execute runs onPreExecute at once on
				// this thread and onPreExecute reads url and notification_id. The task argument
				// packs URL and id as "url@@id", which doInBackground splits again.
				downloadFileAudio.setURL(audio_url, notification_id);
				downloadFileAudio.execute(audio_url + "@@" + audio_id);
		}
		else if (type.equals("video"))
		{
			String video_url = intent.getStringExtra("attachment_url");
			String video_id = intent.getStringExtra("id");
			
				ClientLog.writeLog(context, "DownloadService: Start downloading video attachment from:" + video_url);
				DownloadFileVideo downloadFileVideo = new DownloadFileVideo();
				downloadFileVideo.setURL(video_url, notification_id);
				downloadFileVideo.execute(video_url + "@@" + video_id);
		}
		else if (type.equals("image"))
		{
			String image_url = intent.getStringExtra("attachment_url");
			String image_id = intent.getStringExtra("id");
			
				ClientLog.writeLog(context, "DownloadService: Start downloading image attachment from:" + image_url);
				DownloadFileImage downloadFileImage = new DownloadFileImage();
				downloadFileImage.setURL(image_url, notification_id);
				downloadFileImage.execute(image_url + "@@" + image_id);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * True while a download for the URL has started and its onPostExecute has not yet removed it
	 * from onGoingTask.
	 */
	public boolean isDownloading (String obj_url)
	{
		if (onGoingTask.contains(obj_url)) return true;
		else return false;
	}
	
	/**
	 * Fetches one JSON object. doInBackground posts to the URL and parses the reply into jObj off
	 * the main thread. onPostExecute, on the main thread, stores the object according to its type.
	 * The arguments are the object URL and the notification id, and the id is passed through
	 * unchanged as the result.
	 */
	private class FetchPush extends AsyncTask<String, Void, String> 
	{
		/**
		 * Body written to the connection; it is empty, so only the request itself is sent.
		 */
		String data = "";
		JSONObject jObj;
		String Content;
		String execution_url = "";
	       @Override
	       protected String doInBackground(String... urls) {
	           try {
	        	   
	    		   // Kept so that onPostExecute can take this URL out of onGoingTask, also when it
	    		   // is malformed.
	    		   execution_url = urls[0];
	        	   // new URL throws for a malformed string; this lands in the catch with jObj
	        	   // still null.
	        	   URL url = new URL(urls[0]);
				   Log.e("f etchpush async task", "strting download : " + urls[0]);
	    		   URLConnection conn = url.openConnection();
	                
	                // For an HTTP URL, enabling output turns the default GET into a POST. The body
	                // is written and flushed before the response is read.
	                conn.setDoOutput(true);
	                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	 	        	wr.write( data );
	                wr.flush();
	                
	                // Lines are joined without separators. JSON stays valid this way, since line
	                // breaks in JSON can only be whitespace between tokens.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	 
	                // Read Server Response
	                while((line = reader.readLine()) != null)
	                {
	                        // Append server response in string
	                        sb.append(line + "");
	                }
	 
	                wr.close();
	                reader.close();
	                Content = sb.toString();
	 
	                // Create a JSON objects from the response 
	                jObj = new JSONObject(Content);

	            } catch (Exception e) {
	            	// Any failure leaves jObj null, from a malformed URL to a reply that is not a
	            	// JSON object. onPostExecute treats a null jObj as a failed fetch.
	            	ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
	                e.printStackTrace();
	            }
	           
	           // The notification id is returned even after a failure, so onPostExecute can still
	           // name it in the failure broadcast.
	           return urls[1];
	      }

	       @Override
	       protected void onPostExecute(String notification_id) {
	           // A null jObj skips all parsing; the shared cleanup after this block still runs.
	           if (jObj != null)
	           {
		         // The type is found by searching the serialized object for "type":"<name>", so a
		         // match at any nesting depth counts. The branches are tried in the order event,
		         // message, soham, mala, audio, image, video, and the first match wins.
		         if (jObj.toString().contains("\"type\":\"event\"") || jObj.toString().contains("\'type\':\'event\'") 	) //IF IT IS EVENT
		         {
		          	 // Expected layout: non_interaction_attributes holds non_display_attributes.id
		          	 // and display_attributes with name, date_time, description and venue.
		          	 // interaction_attributes holds non_display_attributes.submit_url and
		          	 // interactions with yes, maybe and no. Each of those three gives tag_name and
		          	 // pull_attributes under non_display_attributes and interaction_name under
		          	 // display_attributes.
		          	 String newMessage = jObj.toString();
		          	 
		          	 // optString returns "" for a missing key, and new JSONObject("") throws
		          	 // JSONException. So a missing nested level ends the branch in the catch
		          	 // below, before any database write.
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						// If non_interaction_attributes does not parse, jsonChildNode1 keeps the
						// whole object. The following lookups of non_display_attributes and
						// display_attributes are then made at the top level instead.
						try 
						{
			    			jsonChildNode1 = new JSONObject(messageText1);
						}
						catch (JSONException e) 
						{
			    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
			    			e.printStackTrace();
						}

						String messageText3 = jsonChildNode1.optString("non_display_attributes").toString();
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String event_id = jsonTempNode.optString("id").toString();
						
						String messageText4 = jsonChildNode1.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String name = jsonTempNode1.optString("name").toString();
						String date_time = jsonTempNode1.optString("date_time").toString();
						String desc = jsonTempNode1.optString("description").toString();
						String venue = jsonTempNode1.optString("venue").toString();
						
						// The interaction part is read from a fresh parse of the whole object, so
						// it does not depend on what jsonChildNode1 now holds.
						JSONObject jsonChildNode2 = new JSONObject(newMessage);
						String messageText2 = jsonChildNode2.optString("interaction_attributes").toString();
						
						JSONObject jsonChildNode3 = new JSONObject(messageText2);
						String messageText5 = jsonChildNode3.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode2 = new JSONObject(messageText5);
						String url = jsonTempNode2.optString("submit_url").toString();
						
						// interactions must contain yes, maybe and no objects; if one is missing,
						// new JSONObject("") throws and the whole event is dropped.
						String messageText6 = jsonChildNode3.optString("interactions").toString();
						
						JSONObject jsonChildNode4 = new JSONObject(messageText6);
						String messageText7 = jsonChildNode4.optString("yes").toString();
						
						JSONObject jsonChildNode5 = new JSONObject(messageText7);
						String messageText10 = jsonChildNode5.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode3 = new JSONObject(messageText10);
						String yes_tag = jsonTempNode3.optString("tag_name").toString();
						String yes_pull = jsonTempNode3.optString("pull_attributes").toString();
						
						JSONObject jsonChildNode6 = new JSONObject(messageText10);
						String messageText12 = jsonChildNode6.optString("pull_attributes").toString();

						String messageText11 = jsonChildNode5.optString("display_attributes").toString();
						JSONObject jsonTempNode4 = new JSONObject(messageText11);
						String yes_name = jsonTempNode4.optString("interaction_name").toString();
						
						String messageText8 = jsonChildNode4.optString("maybe").toString();
						
						JSONObject jsonChildNode7 = new JSONObject(messageText8);
						String messageText13 = jsonChildNode7.optString("non_display_attributes").toString();
						JSONObject jsonTempNode5 = new JSONObject(messageText13);
						String maybe_tag = jsonTempNode5.optString("tag_name").toString();
						String maybe_pull = jsonTempNode5.optString("pull_attributes").toString();
						String messageText14 = jsonChildNode7.optString("display_attributes").toString();
						JSONObject jsonTempNode6 = new JSONObject(messageText14);
						String maybe_name = jsonTempNode6.optString("interaction_name").toString();
	
						String messageText9 = jsonChildNode4.optString("no").toString();
						JSONObject jsonChildNode8 = new JSONObject(messageText9);
						String messageText15 = jsonChildNode8.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode7 = new JSONObject(messageText15);
						String no_tag = jsonTempNode7.optString("tag_name").toString();
						String no_pull = jsonTempNode7.optString("pull_attributes").toString();
						String messageText16 = jsonChildNode8.optString("display_attributes").toString();
						JSONObject jsonTempNode8 = new JSONObject(messageText16);
						String no_name = jsonTempNode8.optString("interaction_name").toString();
						
						String extra_info = "";
						
						// extra_info is two lines picked from description, venue and date_time.
						// With venue "Hall" and date_time "T": description "Talk" gives
						// "Talk\nHall"; "Talk" with no venue gives "Talk\nT"; no description gives
						// "Hall\nT"; and neither description nor venue gives just "T".
						if (!desc.equals(""))
						{
							extra_info = desc + "\n" + ((venue.equals(""))? (date_time) : (venue));
						}
						else
						{
							extra_info = ((venue.equals(""))? ("") : (venue + "\n")) + date_time;
						}
						
						// The notification row is updated before the event row; both are keyed by
						// event_id.
						dbController.updateNotification(event_id, "event", name, extra_info);
						
						dbController.updateEvent(event_id, name, date_time, desc, venue, url, yes_name, yes_tag, 
								no_name, no_tag, maybe_name, maybe_tag, yes_pull, no_pull, maybe_pull);
						
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            // The broadcast carries the id of the notification row looked up by
			            // event_id, not the notification_id the request came with.
			            i.putExtra("notification_id", dbController.notification(event_id, "event").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    // In this branch the object download time is stamped after the broadcast;
					    // the message, soham, mala and media branches stamp it before.
					    dbController.updateNotificationObjectDownloadTime(event_id, "event");
					    
					    // Reports "object_downloaded" to the server only after the local writes
					    // above have completed without an exception.
					    Util.notifyServer(context.getApplicationContext(), event_id, "event", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Event object downloaded. ID=" + event_id);
	
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}	
		            
		         } //IF IT IS EVENT
		         
		         
		         else if (jObj.toString().contains("\"type\":\"message\"") || jObj.toString().contains("\'type\':\'message\'") 	) //IF IT IS MESSAGE
		         {
		          	 // Message objects carry non_display_attributes.id, plus display_attributes
		          	 // title and body, under non_interaction_attributes. Parsing follows the same
		          	 // pattern as the event branch, and a missing level ends in the catch before
		          	 // any write.
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String message_id = jsonTempNode.optString("id").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String message_text = jsonTempNode1.optString("body").toString();
						// The body is written to the message row first, then to its notification
						// row as the description.
						dbController.updateMessageDescription(message_id, message_text);
						
						dbController.updateNotificationDescription(message_id, message_text, "message");
					    dbController.updateNotificationObjectDownloadTime(message_id, "message");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(message_id, "message").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    Util.notifyServer(context.getApplicationContext(), message_id, "message", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Message object downloaded. ID=" + message_id);
	
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS MESSAGE
		         
		         else if (jObj.toString().contains("\"type\":\"soham\"") || jObj.toString().contains("\'type\':\'soham\'") 	) //IF IT IS SOHAM
		         {
		          	 // Same layout and steps as the message branch; the body is written through
		          	 // updateSohamDescription under the type "soham".
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String soham_id = jsonTempNode.optString("id").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String soham_text = jsonTempNode1.optString("body").toString();
						dbController.updateSohamDescription(soham_id, soham_text);
						
						dbController.updateNotificationDescription(soham_id, soham_text, "soham");
					    dbController.updateNotificationObjectDownloadTime(soham_id, "soham");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(soham_id, "soham").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    Util.notifyServer(context.getApplicationContext(), soham_id, "soham", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Soham object downloaded. ID=" + soham_id);
	
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS SOHAM
		         
		         
		         else if (jObj.toString().contains("\"type\":\"mala\"") || jObj.toString().contains("\'type\':\'mala\'") 	) //IF IT IS MALA
		         {
		          	 // Same layout and steps as the message branch; the body is written through
		          	 // updateMalaDescription under the type "mala".
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String mala_id = jsonTempNode.optString("id").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String mala_text = jsonTempNode1.optString("body").toString();
						dbController.updateMalaDescription(mala_id, mala_text);
						
						dbController.updateNotificationDescription(mala_id, mala_text, "mala");
					    dbController.updateNotificationObjectDownloadTime(mala_id, "mala");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(mala_id, "mala").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    Util.notifyServer(context.getApplicationContext(), mala_id, "mala", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Mala object downloaded. ID=" + mala_id);
	
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS MALA
		         
		         else if (jObj.toString().contains("\"type\":\"audio\"") || jObj.toString().contains("\'type\':\'audio\'") 	) //IF IT IS AUDIO
		         {
		          	 // Media objects add keyword and attachment_url under non_display_attributes
		          	 // and use desc instead of body. After storing the metadata, the branch starts
		          	 // the attachment download.
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String audio_id = jsonTempNode.optString("id").toString();
						String audio_keywords = jsonTempNode.optString("keyword").toString();
						String audio_url = jsonTempNode.optString("attachment_url").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String audio_desc = jsonTempNode1.optString("desc").toString();
						// Stores title, URL, id, description and keywords; the file itself is
						// fetched afterwards by DownloadFileAudio.
						dbController.updateAudio(title, audio_url, audio_id, audio_desc, audio_keywords);
						
						// The notification text joins desc and keyword: "d" and "k" give "d\nk",
						// "d" alone gives "d", "k" alone gives "k", and both empty give "".
						dbController.updateNotificationDescription(audio_id, 
							(audio_desc.equals("")) ? 
								((audio_keywords.equals("")) ? ("") : (audio_keywords)): 
								(audio_desc + ((audio_keywords.equals("")) ? ("") : ("\n" + audio_keywords))), "audio");
					    dbController.updateNotificationObjectDownloadTime(audio_id, "audio");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(audio_id, "audio").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
						
					    Util.notifyServer(context.getApplicationContext(), audio_id, "audio", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Audio object downloaded. ID=" + audio_id);
	
						ClientLog.writeLog(context, "DownloadService: Start downloading audio attachment from:" + audio_url);
						// Its onPreExecute runs inside execute and adds the attachment URL to
						// onGoingTask. That happens before this object's own URL is removed below,
						// so the emptiness check there does not stop the service while the
						// attachment is pending.
						DownloadFileAudio downloadFileAudio = new DownloadFileAudio();
						downloadFileAudio.setURL(audio_url, dbController.notification(audio_id, "audio").getId());
						downloadFileAudio.execute(audio_url + "@@" + audio_id);
					    
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS AUDIO
		         
		         else if (jObj.toString().contains("\"type\":\"image\"") || jObj.toString().contains("\'type\':\'image\'") ) //IF IT IS IMAGE
		         {
		          	 // Same layout and steps as the audio branch; data is stored through
		          	 // updateImage and followed by a DownloadFileImage.
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String image_id = jsonTempNode.optString("id").toString();
						String image_keywords = jsonTempNode.optString("keyword").toString();
						String image_url = jsonTempNode.optString("attachment_url").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String image_desc = jsonTempNode1.optString("desc").toString();
						dbController.updateImage(title, image_url, image_id, image_desc, image_keywords);
						
						dbController.updateNotificationDescription(image_id, 
								(image_desc.equals("")) ? 
									((image_keywords.equals("")) ? ("") : (image_keywords)): 	
									(image_desc + ((image_keywords.equals("")) ? ("") : ("\n" + image_keywords))), "image");
						
					    dbController.updateNotificationObjectDownloadTime(image_id, "image");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(image_id, "image").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    Util.notifyServer(context.getApplicationContext(), image_id, "image", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Image object downloaded. ID=" + image_id);
	
						ClientLog.writeLog(context, "DownloadService: Start downloading image attachment from:" + image_url);
						DownloadFileImage downloadFileImage = new DownloadFileImage();
						downloadFileImage.setURL(image_url, dbController.notification(image_id, "image").getId());
						downloadFileImage.execute(image_url + "@@" + image_id);
					    
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS IMAGE
		         
		         else if (jObj.toString().contains("\"type\":\"video\"") || jObj.toString().contains("\'type\':\'video\'") 	) //IF IT IS VIDEO
		         {
		          	 // Same layout and steps as the audio branch; data is stored through
		          	 // updateVideo and followed by a DownloadFileVideo.
		          	 String newMessage = jObj.toString();
		          	 
		          	 try 
		           	{
						JSONObject jsonChildNode1 = new JSONObject(newMessage);
						String messageText1 = jsonChildNode1.optString("non_interaction_attributes").toString();
						
						JSONObject jsonChildNode11 = new JSONObject(messageText1);
						String messageText3 = jsonChildNode11.optString("non_display_attributes").toString();
						
						JSONObject jsonTempNode = new JSONObject(messageText3);
	
						String video_id = jsonTempNode.optString("id").toString();
						String video_keywords = jsonTempNode.optString("keyword").toString();
						String video_url = jsonTempNode.optString("attachment_url").toString();
						
						String messageText4 = jsonChildNode11.optString("display_attributes").toString();
						JSONObject jsonTempNode1 = new JSONObject(messageText4);
						String title = jsonTempNode1.optString("title").toString();
						String video_desc = jsonTempNode1.optString("desc").toString();
						dbController.updateVideo(title, video_url, video_id, video_desc, video_keywords);
						
						dbController.updateNotificationDescription(video_id, 
							(video_desc.equals("")) ?
								((video_keywords.equals("")) ? ("") : (video_keywords)): 
								(video_desc + ((video_keywords.equals("")) ? ("") : ("\n" + video_keywords))), "video");
					    dbController.updateNotificationObjectDownloadTime(video_id, "video");
					    
			    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
			            i.putExtra("activity", "DownloadService");
			            i.putExtra("notification_id", dbController.notification(video_id, "video").getId());
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
						
					    Util.notifyServer(context.getApplicationContext(), video_id, "video", "object_downloaded");
					    ClientLog.writeLog(context, "DownloadService: Video object downloaded. ID=" + video_id);
	
						ClientLog.writeLog(context, "DownloadService: Start downloading video attachment from:" + video_url);
						DownloadFileVideo downloadFileVideo = new DownloadFileVideo();
						downloadFileVideo.setURL(video_url, dbController.notification(video_id, "video").getId());
						downloadFileVideo.execute(video_url + "@@" + video_id);
					    
			    	} 
					catch (JSONException e)
					{
		    			ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
						e.printStackTrace();
					}
		            
		         } //IF IT IS VIDEO
	           
	           } // IF JOBJ NOT NULL
		         
		         // This cleanup is reached whether the fetch succeeded, failed, or the object did
		         // not parse, so the URL is unmarked in every one of those cases.
		         if (onGoingTask.contains(execution_url))
		         {
		        	 onGoingTask.remove(execution_url);

		        	 Log.e("fetchpush async task", "ending download : " + execution_url);
		        	 
		        	 // When jObj is null no branch sent a broadcast, so one is sent here with the
		        	 // request's notification_id, letting the UI refresh that notification.
		        	 if (jObj == null)
		        	 {
		        		 Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		                 i.putExtra("activity", "DownloadService");
		                 i.putExtra("notification_id", notification_id);
			    		
						LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
		        	 }
		        	 
		        	 // stopSelf with no start id stops the service outright. The check on the
		        	 // shared list keeps it running while any other download is still pending.
		        	 if (onGoingTask.isEmpty())
		        	 {
		        		 stopSelf();
		        	 }
		         }
	           
	       }
	  }
	  
	 private class DownloadFileAudio extends AsyncTask<String, Void, Void>
	 {

		/**
		 * storage_file_path is the folder, built in onPreExecute. storePath is that folder plus
		 * the file name; it is set in doInBackground and checked in onPostExecute.
		 */
		String storePath = "",storage_file_path = "";
		String audio_download_id = "";
		
		String url = "";
		String notification_id="";
		
		public void setURL (String attachment_url, String notification_id)
		{
			url = attachment_url;
			this.notification_id = notification_id;
		}
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        
			// Joining the File returned by getExternalFilesDir(null) with strings uses its path,
			// giving for example <dir>/rkb/audios/ with a trailing separator, so a file name can
			// be appended directly.
			storage_file_path = context.getApplicationContext().getExternalFilesDir(null) + File.separator +
					 "rkb" + File.separator + "audios" + File.separator;
	        
			File file = new File(storage_file_path);
			if(!file.exists())
			{
				// mkdirs also creates missing parent folders. If creation fails, the write in
				// downloadFile fails and is logged, and onPostExecute then finds no file.
				file.mkdirs();
			}
			
			// This is reached for requests straight from onStartCommand too, which adds nothing
			// itself for attachments. The check keeps each URL in the list at most once.
			if (!onGoingTask.contains(url)) //download process still not started
			{
				onGoingTask.add(url);
			}
			
    		// Announces the start on the main thread before any data is transferred.
    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
            i.putExtra("activity", "DownloadService");
            i.putExtra("notification_id", notification_id);
    		
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
	    }
	    @Override
	    protected Void doInBackground(String... urls) 
	    {
	    	// Splits the packed argument: "x/a/b.mp3@@42" gives the URL "x/a/b.mp3" and the id
	    	// "42".
	    	String url = urls[0].split("@@")[0];
	    	audio_download_id = urls[0].split("@@")[1];
	        File file = new File(url);
	        // getName returns the last path segment, so the example above is saved as b.mp3 inside
	        // the audio folder.
	        String name = file.getName();
	        
	        storePath = storage_file_path + name;
			
	        // Blocks this background thread until the copy finishes or fails. Failures are only
	        // logged, so the outcome is judged afterwards by whether the file exists.
	        downloadFile(url,storePath);
	        
			return null;
	    }       
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        super.onPostExecute(result);
	        
	        // Refreshes the shared dbController field from the singleton before the writes below.
	        dbController = SQLiteController.getInstance(context.getApplicationContext());
			
	        // downloadFile creates storePath only by renaming a fully read .part file, so its
	        // presence means success. A file of the same name left by an earlier download also
	        // passes this check.
	        File f=new File(storePath);
	    	if(f.exists())
	    	{
	    		dbController.updateAudioDownload(audio_download_id, "1");
	    		
				dbController.updateNotificationAttachmentDownloadTime(audio_download_id, "audio");
				Util.notifyServer(context.getApplicationContext(), audio_download_id, "audio", "attachment_downloaded");
				ClientLog.writeLog(context, "DownloadService: Start downloading audio attachment from:" + url);
	    	}
	        
			// Removal and the end broadcast happen only while the URL is still listed, so if two
			// tasks share a URL, only the first to finish reports.
			if (onGoingTask.contains(url))
			{
				onGoingTask.remove(url);
				
        		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
	            i.putExtra("activity", "DownloadService");
	            i.putExtra("notification_id", notification_id);
	    		
				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
			}
	    	
		 	// This sits outside the contains check, so the service also stops when the list is
		 	// already empty.
		 	if (onGoingTask.isEmpty())
		 	{
		 		stopSelf();
		 	}
	    }       
	}
	 
	 /**
	  * Image counterpart of DownloadFileAudio. It follows the same steps, saves into rkb/images,
	  * and marks the row through updateImageDownload.
	  */
	 private class DownloadFileImage extends AsyncTask<String, Void, Void>
	 {

		String image_id = "";
		String storePath = "",storage_file_path = "";
		
		String url = "";
		String notification_id="";
		
		public void setURL (String attachment_url, String notification_id)
		{
			url = attachment_url;
			this.notification_id = notification_id;
		}
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        
			storage_file_path = context.getApplicationContext().getExternalFilesDir(null) + File.separator +
					 "rkb" + File.separator + "images" + File.separator;
	        
			File file = new File(storage_file_path);
			if(!file.exists())
			{
				file.mkdirs();
			}
			
			if (!onGoingTask.contains(url)) //download process still not started
			{
				onGoingTask.add(url);
			}
			
    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
            i.putExtra("activity", "DownloadService");
            i.putExtra("notification_id", notification_id);
    		
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
	    }
	    @Override
	    protected Void doInBackground(String... urls) 
	    {
	    	String url = urls[0].split("@@")[0];
	    	image_id = urls[0].split("@@")[1];
	    	
	        File file = new File(url);
	        String name = file.getName();
	        
	        storePath = storage_file_path + name;
			
	        downloadFile(url,storePath);
	        
			return null;
	    }       
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        super.onPostExecute(result);
	        
	        dbController = SQLiteController.getInstance(context.getApplicationContext());
			
	        File f=new File(storePath);
	    	if(f.exists())
	    	{
	    		dbController.updateImageDownload(image_id, "1");
	    		
				dbController.updateNotificationAttachmentDownloadTime(image_id, "image");
				Util.notifyServer(context.getApplicationContext(), image_id, "image", "attachment_downloaded");
				ClientLog.writeLog(context, "DownloadService: Start downloading image attachment from:" + url);
	    	}
	        
			if (onGoingTask.contains(url))
			{
				onGoingTask.remove(url);
				
        		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
	            i.putExtra("activity", "DownloadService");
	            i.putExtra("notification_id", notification_id);
	    		
				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
			}
	    	
		 	if (onGoingTask.isEmpty())
		 	{
		 		stopSelf();
		 	}
	    }       
	}
	 
	 /**
	  * Streams the response into a side file and renames it to the destination once the read
	  * completes, so a failed read never leaves a partial file there. Errors are logged and not
	  * rethrown.
	  */
	 public void downloadFile(String download_file_path, String storage_file_path)
	 {
			try
			{
				File dest_file = new File(storage_file_path);
				File part_file = new File(storage_file_path + ".part");
				// Both the object fetch and this copy go through URLConnection with its default
				// settings.
				URL u = new URL(download_file_path);
				URLConnection conn = u.openConnection();
				 
				// getInputStream makes the request. A failure here or earlier happens before
				// part_file is created, so only the log entry remains.
				InputStream is = conn.getInputStream();
				BufferedInputStream bufferinstream = new BufferedInputStream(is);
				FileOutputStream fos = new FileOutputStream(part_file);
				try
				{
					// Copies in 5000-byte chunks. read returns -1 only at end of stream, and each
					// read of n bytes writes exactly n, so a short final chunk is not padded.
					byte[] buffer = new byte[5000];
					int current = 0;
					while ((current = bufferinstream.read(buffer)) != -1)
					{
						fos.write(buffer, 0, current);
					}
					fos.flush();
					fos.close();
					// If renameTo fails, the finally block deletes part_file and storage_file_path
					// stays absent, which the calling task reads as failure.
					part_file.renameTo(dest_file);
				}
				finally
				{
					// Closing an already closed FileOutputStream does nothing, so this second
					// close is harmless after success and releases the file after a failed read.
					fos.close();
					bufferinstream.close();
					// gone after the rename; a failed read leaves no partial file
					part_file.delete();
				}
			}
			catch(Exception e)
			{
		    	ClientLog.writeLog(context, "DownloadService: " + e.getMessage());
				e.printStackTrace();
			}
	 }

	 /**
	  * Video counterpart of DownloadFileAudio, saving into rkb/videos. Unlike the other two, it
	  * also passes storePath to updateVideoDownload.
	  */
	 private class DownloadFileVideo extends AsyncTask<String, Void, Void>
	 {

		String video_id = "";
		String storePath = "",storage_file_path = "";
		
		String url = "";
		String notification_id="";
		
		public void setURL (String attachment_url, String notification_id)
		{
			url = attachment_url;
			this.notification_id = notification_id;
		}
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        
			storage_file_path = context.getApplicationContext().getExternalFilesDir(null) + File.separator +
					 "rkb" + File.separator + "videos" + File.separator;
	        
			File file = new File(storage_file_path);
			if(!file.exists())
			{
				file.mkdirs();
			}
			
			if (!onGoingTask.contains(url)) //download process still not started
			{
				onGoingTask.add(url);
			}
			
    		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
            i.putExtra("activity", "DownloadService");
            i.putExtra("notification_id", notification_id);
    		
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
	    }
	    @Override
	    protected Void doInBackground(String... urls) 
	    {
	    	String url = urls[0].split("@@")[0];
	    	video_id = urls[0].split("@@")[1];
	    	
	        File file = new File(url);
	        String name = file.getName();
	        
	        storePath = storage_file_path + name;
			
	        downloadFile(url,storePath);
	        
			return null;
	    }       
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        super.onPostExecute(result);
	        
	        dbController = SQLiteController.getInstance(context.getApplicationContext());
			
	        File f=new File(storePath);
	    	if(f.exists())
	    	{
	    		// The saved path is stored together with the downloaded flag, so the row records
	    		// where the video file is.
	    		dbController.updateVideoDownload(video_id, "1", storePath);
	    		
				dbController.updateNotificationAttachmentDownloadTime(video_id, "video");
				Util.notifyServer(context.getApplicationContext(), video_id, "video", "attachment_downloaded");
				ClientLog.writeLog(context, "DownloadService: Start downloading video attachment from:" + url);
	    	}
	        
			if (onGoingTask.contains(url))
			{
				onGoingTask.remove(url);
				
        		Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
	            i.putExtra("activity", "DownloadService");
	            i.putExtra("notification_id", notification_id);
	    		
				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(i);
			}
	    	
		 	if (onGoingTask.isEmpty())
		 	{
		 		stopSelf();
		 	}
	    }       
	}
		
}
