/*
 * Stand-in for the Facebook SDK's Request (a sign-in service that can't be had here): the "me"
 * request answers with the signed-in account of the session.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	final Session session;
	final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Answers at once on this thread; the SDK sends the request in the background.
	 */
	public void executeAsync() {
		callback.onCompleted(session.user, new Response());
	}
}
