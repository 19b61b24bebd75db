/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service that can't be had here): a plain
 * button; the app sets its click listener.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

public class LoginButton extends Button {

	List<String> readPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadPermissions(List<String> permissions) {
		// Stored only; the SDK requests them when logging in.
		readPermissions = permissions;
	}
}
