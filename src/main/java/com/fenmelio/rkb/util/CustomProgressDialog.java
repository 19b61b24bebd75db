/*
 * Builds a ProgressDialog showing "Please wait..." that Back cannot cancel, so it stays until the
 * caller dismisses it.
 */
package com.fenmelio.rkb.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog every request shows while it runs. The caller shows and dismisses it.
 */
public class CustomProgressDialog {

	public static ProgressDialog init(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
