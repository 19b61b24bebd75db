/*
 * Stand-in for Google Play services' GCM client (play-services-gcm is not served here): only the
 * members GCMIntentService calls. GCM delivery itself is a device-side service; a RECEIVE
 * broadcast built by a test or the start is read the way GCM delivers one.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * A RECEIVE broadcast names its type in the extra "message_type" (send_error,
	 * deleted_messages, ...); without one it is a regular message. Other intents have no type.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
