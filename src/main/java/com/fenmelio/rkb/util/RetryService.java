/*
 * Retries, on the IntentService worker thread, every notification whose content object was never
 * downloaded, starting one DownloadService request per row through DownloadHelper.fetchContent.
 */
package com.fenmelio.rkb.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.fenmelio.rkb.home.HomeBean;

import java.util.ArrayList;

public class RetryService extends IntentService {

	public RetryService() {
		super("RetryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Picks rows the same way as DownloadHelper.objectRetry but passes the application
		// context, which each fetchContent call stores in DownloadHelper's static field.
		SQLiteController dbController = SQLiteController
				.getInstance(getApplicationContext());

		// Get notification table list
		ArrayList<HomeBean> objects = new ArrayList<HomeBean>();
		objects = dbController.notificationList("home", "receivedTime");
		Log.e("Retry service is called", "Retry service is called");
		for (int i = 0; i < objects.size(); i++) {

			if (objects.get(i).getDownloaded_object_datetime().equals("")) {
				DownloadHelper.fetchContent(getApplicationContext(), objects
						.get(i).getObject_url(), objects.get(i).getId());
			}
		}
	}

}
