/*
 * Points the incoming intent, extras intact, at GCMIntentService in this package and starts that
 * service as a wakeful service.
 */
package com.fenmelio.rkb.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM RECEIVE broadcast and hands it to GCMIntentService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
@SuppressWarnings("deprecation")
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// Sets the ordered broadcast's result code to RESULT_OK.
		setResultCode(Activity.RESULT_OK);
	}
}
