/*
 * Stand-in for the Facebook SDK's Session (a sign-in service that can't be had here): only the
 * members the app calls. It signs in as the account a test's own call to signInAs gives it, and
 * opens no session when none is given.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		List<String> permissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	private static GraphUser account;
	private static Session activeSession;

	final GraphUser user;
	final SessionState state;

	private Session(GraphUser user) {
		this.user = user;
		this.state = user != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
	}

	/** The account the next sign-in opens; null signs no one in. */
	public static void signInAs(GraphUser user) {
		account = user;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session(account);
		// Calls back at once and never shows a login screen.
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Ignores its arguments and only reports whether open; the SDK's version finishes the pending
	 * login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return isOpened();
	}
}
