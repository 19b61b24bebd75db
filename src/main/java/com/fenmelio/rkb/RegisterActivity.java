/*
 * Validates the sign-up form on the UI thread, then runs RegisterOperation, an AsyncTask that
 * posts the form as URL-encoded fields to the registerURL resource and parses the reply as JSON.
 * The click listener copies the trimmed inputs into the activity's fields, and the background task
 * reads them, so they must be set before execute is called. The progress dialog is created in
 * onPreExecute and dismissed in onPostExecute. That method picks the outcome by searching the
 * reply text; on success it stores the email-verification stage under the welcome preference and
 * moves to LoginActivity.
 */
package com.fenmelio.rkb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
import com.fenmelio.rkb.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sign up: name, email and password, posted to registerURL. A registered user still has to
 * verify the email, and then logs in.
 */
public class RegisterActivity extends Activity {

	EditText editName, editEmail, editPassword;
	Button btnRegister;
	/**
	 * Set by the click handler from the trimmed inputs and read by RegisterOperation on its worker
	 * thread; username holds the email.
	 */
	String name, username, password, registerURL;
	ProgressDialog progressDialog;
	/**
	 * Editor of the default shared preferences; onPostExecute writes the welcome stage through it.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		registerURL = getString(R.string.registerURL);
		editName = (EditText) findViewById(R.id.editName);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editPassword = (EditText) findViewById(R.id.editPassword);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				name = editName.getText().toString().trim();
				username = editEmail.getText().toString().trim();
				password = editPassword.getText().toString().trim();

				// The same checks as SettingsFragment's profile form
				if (name.length() == 0) {
					editName.setError("This field can not be blank");
				} else if (username.length() == 0) {
					editEmail.setError("This field can not be blank");
				} else if (password.length() == 0) {
					editPassword.setError("This field can not be blank");
				} else if (password.length() <= 7 || password.length() >= 13) {
					editPassword.setError("Password length should be 8-12 character");
				} else if (Util.isInternetOn(getApplicationContext())) {
					new RegisterOperation().execute(registerURL);
				} else {
					showAlert("Internet Connectivity", "No Network Connectivity");
				}
			}
		});
	}

	/**
	 * Shows a modal alert whose only button just closes it; used for the connectivity,
	 * duplicate-email and generic failure messages.
	 */
	void showAlert(String title, String message) {
		AlertDialog.Builder alertD = new AlertDialog.Builder(RegisterActivity.this);
		alertD.setTitle(title);
		alertD.setMessage(message);
		alertD.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertD.show();
	}

	private class RegisterOperation extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Starts empty, so the body begins with an ampersand, e.g. "&name=A&username=...". An
		 * AsyncTask instance runs only once, so the field is never reused.
		 */
		String data = "";
		/**
		 * Parsed reply, left null when the request or the parsing throws; doInBackground always
		 * returns null, so onPostExecute decides from this field.
		 */
		JSONObject jObj;

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.init(RegisterActivity.this);
			progressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Each user value is URL-encoded as UTF-8; the constants for device_type, language
				// and user_type are letters only and are appended as they are.
				data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
				data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				data += "&" + URLEncoder.encode("device_type", "UTF-8") + "=" + "android";
				data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + "English";
				data += "&" + URLEncoder.encode("user_type", "UTF-8") + "=" + "user";

				URLConnection conn = new URL(params[0]).openConnection();
				// setDoOutput makes the connection send the written body; for an HTTP URL this
				// turns the request into a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// Lines are joined without separators, which keeps the JSON text parseable.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				Log.e(sb.toString(), "Content");
				jObj = new JSONObject(sb.toString());
			} catch (Exception ex) {
				ClientLog.writeLog(RegisterActivity.this, "RegisterActivity: " + ex.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progressDialog.dismiss();
			// Matches substrings anywhere in the whole JSON text, checking the duplicate phrase
			// first; a null jObj falls through to the generic error.
			if (jObj != null && jObj.toString().contains("User Already Registered")) {
				showAlert("Error", "This Email ID is already registered");
			} else if (jObj != null && jObj.toString().contains("User Registered")) {
				// Records the email-verification stage (Util.EmailVarification) before leaving;
				// commit writes synchronously, so LoginActivity reads the new value.
				editor.putInt("welcome", Util.EmailVarification);
				editor.commit();
				ClientLog.writeLog(RegisterActivity.this, "RegisterActivity: User registered");
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				// finish removes the sign-up screen, so Back from LoginActivity does not return to
				// it.
				finish();
			} else {
				ClientLog.writeLog(RegisterActivity.this, "RegisterActivity: There was some problem in Registration");
				showAlert("Error", "There was some problem in Registration. Please try again.");
			}
		}
	}
}
