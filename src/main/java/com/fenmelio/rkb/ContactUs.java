/*
 * Displays the contact_us_text string resource as the whole content view: one TextView with
 * 32-pixel padding on every side and no layout file.
 */
package com.fenmelio.rkb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain screen with its text, opened from SettingsFragment.
 */
public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.contact_us_text);
		setContentView(text);
	}
}
