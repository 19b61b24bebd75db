/*
 * Stand-in for the Facebook SDK's SessionState (a sign-in service that can't be had here).
 */
package com.facebook;

public enum SessionState {
	/**
	 * Only two of the SDK's states.
	 */
	OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
