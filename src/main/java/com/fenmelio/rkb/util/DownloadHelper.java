/*
 * Starts DownloadService requests that fetch notification content and attachments, and retries
 * items the database records as not downloaded yet. Each request is a separate startService call
 * whose extras tell the service what to fetch. The retry methods read lists from SQLiteController
 * and send one request per pending row. The context and controller live in static fields that each
 * call overwrites.
 */
package com.fenmelio.rkb.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.push.audio.AudioBean;
import com.fenmelio.rkb.push.image.ImageBean;
import com.fenmelio.rkb.push.video.VideoBean;

import java.util.ArrayList;

public class DownloadHelper {
	static Context context;
	static SQLiteController dbController = null;
	
	/******************************************************************************
	 * 
	 * When a notification id received, fetch the content and attachment.
	 * 
	 *****************************************************************************/
	public static void fetchContent(Context c, String url, String id){
		context = c;
        new DownloadHelper();
		Intent i = new Intent(context, DownloadService.class);
    	i.putExtra("object_url",url);
		i.putExtra("notification_id", id);
		// The type "object" tells this request apart from the audio, video or image type that
		// attachmentRetry sends.
		i.putExtra("type", "object");
		context.startService(i);
    }
	
	
	/******************************************************************************
	 * Retry the notifications which are not fetched succesfully.
	 *****************************************************************************/

	public static void objectRetry(Context c){
		context = c;
		    	
		dbController = SQLiteController.getInstance(context);		
		ArrayList<HomeBean> objects = new ArrayList<HomeBean>();
		// Rows come from notificationList("home", "receivedTime"); an empty list sends no
		// requests.
		objects = dbController.notificationList("home", "receivedTime");
		Log.e("Retry service is called", "Retry service is called");
		
		for (int i = 0; i < objects.size(); i++) {
			// Rows with no recorded object download time are fetched again, one service request
			// each.
			if(objects.get(i).getDownloaded_object_datetime().equals("")){				
				fetchContent(context, objects.get(i).getObject_url(), objects.get(i).getId());								
			}
		}
		
	}
	
	public static void attachmentRetry(Context c, String url, String id, String type){
    	
    	Intent intent = new Intent(c,DownloadService.class);
		intent.putExtra("attachment_url", url);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		// The parent notification's id is looked up in the database by attachment id and type, so
		// that row must exist when this runs.
		intent.putExtra("notification_id", SQLiteController.getInstance(c).notification(id, type).getId());
		c.startService(intent);				
			
    }
	
	//Retry every audio, video and image attachment that is not downloaded yet
	public static void attachmentRetryAll(Context c){
		
		context = c;
		dbController = SQLiteController.getInstance(context);
		ArrayList<AudioBean> objects_audio = new ArrayList<AudioBean>();
		objects_audio = dbController.audioList();

		for (int i = 0; i < objects_audio.size(); i++) {

			// A download flag of "0" marks an attachment that is not downloaded yet. Audio rows
			// are retried first, then video rows, then image rows.
			if(objects_audio.get(i).getDownload_flag().equals("0")){
				attachmentRetry(context, objects_audio.get(i).getUrl(), objects_audio.get(i).getAudio_id(), "audio");
			}
		}

		ArrayList<VideoBean> objects_video = new ArrayList<VideoBean>();
		objects_video = dbController.videoList();

		for (int i = 0; i < objects_video.size(); i++) {

			if(objects_video.get(i).getDownload_flag().equals("0")){
				attachmentRetry(context, objects_video.get(i).getVideo_url(), objects_video.get(i).getVideo_id(), "video");
			}
		}

		ArrayList<ImageBean> objects_image = new ArrayList<ImageBean>();
		objects_image = dbController.imageList();

		for (int i = 0; i < objects_image.size(); i++) {

			if(objects_image.get(i).getDownload_flag().equals("0")){
				attachmentRetry(context, objects_image.get(i).getImage_url(), objects_image.get(i).getImage_id(), "image");
			}
		}
	}
}
