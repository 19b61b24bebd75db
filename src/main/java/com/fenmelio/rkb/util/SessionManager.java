/*
 * Stores the user's language, name, and email with password in a private SharedPreferences file,
 * and reads them back as small maps. Each create method also sets the login boolean and commits
 * synchronously. Getters return null values for keys that were never stored. ClientLog reads email
 * and name through this class.
 */
package com.fenmelio.rkb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
	// Shared preferences file name
	private static final String PREF_NAME = "";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "";
	public static final String KEY_FNAME = "name";
	public static final String KEY_PASS = "pass";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_LANG = "lang";

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Context
	Context _context;

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is kept and shared by every create method; each commit writes all pending
		// edits.
		editor = pref.edit();
	}

	public void createLangSession(String lang) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_LANG, lang);
		editor.commit();

	}

	// Get stored session data
	public HashMap<String, String> getLangDetails() {
		HashMap<String, String> lang = new HashMap<String, String>();
		// The map is keyed by KEY_LANG, so callers read the value with the same constant; the
		// value is null if no language was stored.
		lang.put(KEY_LANG, pref.getString(KEY_LANG, null));
		return lang;
	}
	
	public void createNameSession(String name) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_FNAME, name);
		editor.commit();

	}

	// Get stored session data
	public HashMap<String, String> getNameDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_FNAME, pref.getString(KEY_FNAME, null));
		return user;
	}

	public void createEmailSession(String email, String password) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_EMAIL, email);
		// The password is stored under KEY_PASS next to the email, and getEmailDetails returns
		// both.
		editor.putString(KEY_PASS, password);
		editor.commit();

	}

	// Get stored session data
	public HashMap<String, String> getEmailDetails() {
		HashMap<String, String> getEmail = new HashMap<String, String>();
		getEmail.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		getEmail.put(KEY_PASS, pref.getString(KEY_PASS, null));
		return getEmail;
	}
}
