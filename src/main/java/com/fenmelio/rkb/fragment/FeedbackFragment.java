/*
 * Lets a signed-in user type feedback and posts it, with their stored email, to a server URL taken
 * from a string resource. onCreateView wires the submit button, which checks for non-blank text
 * and connectivity before starting SendFeedbackOperation. The task shows the fragment's shared
 * progressDialog and sends a UTF-8 form POST in the background. It keeps the raw reply in Content,
 * then on the UI thread either returns to MainActivity when the reply contains "success" or shows
 * an error dialog.
 */
package com.fenmelio.rkb.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

	TextView txtUsername;
	Button btnSubmit;
	EditText txtFeedback;
	ProgressDialog progressDialog;
	SessionManager session;
	/**
	 * name and username are read from SessionManager once per view creation; username becomes the
	 * sent_by field, and it is set before the click listener that starts the task is attached.
	 */
	String name, username, feedbackURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.fragment_feedback, container,
				false);

		txtUsername = (TextView) rootview.findViewById(R.id.txtUsername);

		txtFeedback = (EditText) rootview.findViewById(R.id.txtFeedback);

		btnSubmit = (Button) rootview.findViewById(R.id.btnSubmit);

		feedbackURL = getString(R.string.FeedbackURL);
		session = new SessionManager(getActivity());
		name = session.getNameDetails().get("name");
		username = session.getEmailDetails().get("email");
		txtUsername.setText("Hey, " + name);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means input of only spaces, such as "   ", counts as empty and
				// shows the prompt toast instead of sending.
				if (!txtFeedback.getText().toString().trim().isEmpty()) {
					if (Util.isInternetOn(getActivity())) {
						Log.e("value", "" + txtFeedback.getText().toString().trim());

						// The URL is the task's only parameter and is read back as urls[0].
						new SendFeedbackOperation().execute(feedbackURL);
					} else {
						Util.showToast(getActivity(),
								"No Internet connectivity",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Util.showToast(getActivity(),
							"Please give your feedback",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootview;

	}

	private class SendFeedbackOperation extends
			AsyncTask<String, Void, JSONObject> {
		/**
		 * Starts as "" so a request that throws leaves it empty rather than null; onPostExecute
		 * then finds no "success" and shows the error dialog.
		 */
		String Content = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the fragment field so onPostExecute dismisses this same instance.
			progressDialog = CustomProgressDialog.init(getActivity());
			progressDialog.show();

		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			try {
				// The body becomes sent_by=<email>&feedback=<trimmed text>, URL-encoded as UTF-8
				// so non-ASCII feedback is kept intact.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sent_by", username));
				nameValuePairs.add(new BasicNameValuePair("feedback",
						txtFeedback.getText().toString().trim()));
				Log.e("data of feedback", nameValuePairs.toString());
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urls[0]);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				Log.e(httppost.toString(), "httppost");
				HttpResponse response = httpclient.execute(httppost);
				Log.e(response.toString(), "response");
				HttpEntity resEntity = response.getEntity();
				// The reply is kept as plain text and never parsed as JSON; since the task returns
				// null, onPostExecute decides only from Content.
				Content = EntityUtils.toString(resEntity);
			} catch (Exception e) {
				ClientLog.writeLog(getActivity(), "FeedbackFragment: " + e.getMessage());
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Dismissed before the attachment check so the dialog is closed even when the fragment
			// has been detached.
			progressDialog.dismiss();
			// the user has left this screen: there is nothing to show the outcome on
			if (getActivity() == null)
				return;

			if (Content != null) {

				// A plain substring test, so any reply containing "success" anywhere is treated as
				// sent.
				if (Content.toString().contains("success")) {
					Util.showToast(getActivity(),
							"Thank you for posting your feedback.",
							Toast.LENGTH_LONG).show();
					ClientLog.writeLog(getActivity(), "FeedbackFragment: Feedback sent successfully.");

					// Opens MainActivity and finishes the current activity, so the feedback screen
					// does not stay behind it.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					// response is not "success"
					AlertDialog.Builder alertD = new AlertDialog.Builder(
							getActivity());
					alertD.setTitle("Error");
					alertD.setMessage("There was some problem in sending Feedback. Please try again.");
					ClientLog.writeLog(getActivity(), "FeedbackFragment: There was some problem in sending Feedback.");

					// Ok only closes the dialog; the typed feedback stays in the field for another
					// try.
					alertD.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertD.show();

				}

			}

			else {
				// Reached only when Content is null; it shows and logs the same failure message as
				// the other branch.
				AlertDialog.Builder alertD = new AlertDialog.Builder(
						getActivity());
				alertD.setTitle("Error");
				alertD.setMessage("There was some problem in sending Feedback. Please try again.");
				ClientLog.writeLog(getActivity(), "FeedbackFragment: There was some problem in sending Feedback.");

				alertD.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertD.show();
			}

		}

	}

}
