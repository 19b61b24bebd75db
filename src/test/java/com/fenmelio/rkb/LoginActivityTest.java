/*
 * Drives the login screen against the local Backend of BackendCase: each test starts from an
 * account created in open() and a freshly built LoginActivity. Successful logins are awaited
 * through isFinishing, after which the next started activity must be MainActivity. Failures are
 * read as the text messageAfter returns when given a supplier of the activity's progressDialog
 * field. Network loss is simulated by replacing the connectivity shadow's NetworkInfo entries, and
 * server failure by stopping the backend partway through a test.
 */
package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.SQLiteController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendCase {
	/**
	 * Reassigned on each pass of the loop in signingInAgainKeepsTheStoredEvents, so logIn and
	 * forgot always act on the latest built screen.
	 */
	LoginActivity login;

	@Before
	public void open() {
		account("a@b.example", "password1", "Asha");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields, clicks login and returns the message messageAfter reports for this
	 * screen's progressDialog; the tests use it for logins that fail.
	 */
	String logIn(String email, String password) {
		((EditText) login.findViewById(R.id.editEmailid)).setText(email);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		login.findViewById(R.id.BtnLogin).performClick();
		return messageAfter(() -> login.progressDialog);
	}

	/**
	 * Opens the forgot-password dialog, casts its custom view to EditText, so that view must be a
	 * bare EditText, types the email, confirms with the positive button and returns the resulting
	 * message.
	 */
	String forgot(String email) {
		login.findViewById(R.id.txtForgotPassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return messageAfter(() -> login.progressDialog);
	}

	@Test
	public void loginStoresSessionSyncsEventsAndOpensMain() throws Exception {
		eventToSync("a@b.example");
		((EditText) login.findViewById(R.id.editEmailid)).setText("a@b.example");
		((EditText) login.findViewById(R.id.editPassword)).setText("password1");
		login.findViewById(R.id.BtnLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertSignedInAndSynced("a@b.example", "Asha");
	}

	@Test
	public void signingInAgainKeepsTheStoredEvents() throws Exception {
		eventToSync("a@b.example");
		SQLiteController db = SQLiteController.getInstance(app());
		// a trailing space from the keyboard is not part of the email
		for (String email : new String[] { "a@b.example ", "a@b.example" }) {
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.editEmailid)).setText(email);
			((EditText) login.findViewById(R.id.editPassword)).setText("password1");
			login.findViewById(R.id.BtnLogin).performClick();
			waitFor(login::isFinishing);
			if (email.endsWith(" ")) // read between the two sign-ins
				db.updateNotificationReadTime("31", "event");
		}
		// A non-empty read time after the second sign-in shows that the second login did not reset
		// event 31, which was marked read between the two sign-ins.
		assertNotEquals("", db.notification("31", "event").getRead_datetime());
	}

	@Test
	public void aWifiOnlyDeviceLogsIn() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile entry is removed entirely and only Wi-Fi is connected, so the login passes
		// only if the connectivity check copes with a missing mobile entry and accepts Wi-Fi
		// alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((EditText) login.findViewById(R.id.editEmailid)).setText("a@b.example");
		((EditText) login.findViewById(R.id.editPassword)).setText("password1");
		login.findViewById(R.id.BtnLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginErrorsShowTheirMessages() {
		// Fields are checked one at a time here: with both empty only the email error is asserted,
		// then the password error once an email has been typed.
		login.findViewById(R.id.BtnLogin).performClick();
		assertEquals("This field can not be blank", ((EditText) login.findViewById(R.id.editEmailid)).getError().toString());
		((EditText) login.findViewById(R.id.editEmailid)).setText("a@b.example");
		login.findViewById(R.id.BtnLogin).performClick();
		assertEquals("This field can not be blank", ((EditText) login.findViewById(R.id.editPassword)).getError().toString());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; the originals are saved
		// so they can be restored before the checks that need the backend.
		NetworkInfo mobile = cm.getNetworkInfo(0), wifi = cm.getNetworkInfo(1);
		// Both networks are marked DISCONNECTED rather than removed, so the app sees networks that
		// exist but are down.
		for (int type = 0; type < 2; type++)
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		((EditText) login.findViewById(R.id.editPassword)).setText("password1");
		login.findViewById(R.id.BtnLogin).performClick();
		// The no-network case is reported in an AlertDialog, not as a field error.
		assertEquals("No Network Connectivity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(cm).setNetworkInfo(0, mobile);
		shadowOf(cm).setNetworkInfo(1, wifi);

		// A wrong password against a running backend gives the credentials message; with the
		// backend stopped, the right password gives the generic failure, so the two messages tell
		// a refused login from an unreachable server.
		assertEquals("Invalid Email ID or Password", logIn("a@b.example", "wrong-pass"));
		backend.stop();
		assertEquals("There was some problem in Login. Please try again.", logIn("a@b.example", "password1"));
	}

	@Test
	public void forgotPasswordSendsANewPassword() {
		assertEquals("Your new password has been sent to your Email ID", forgot("a@b.example"));
		// The stored password in the backend's account changes, which shows the reset reached the
		// backend and did not only show a message.
		assertNotEquals("password1", backend.accounts.get("a@b.example").get("password"));
	}

	@Test
	public void forgotPasswordErrorsShowTheirMessages() {
		// An unknown email gets its own message; with the backend stopped, even a known account
		// gets the email-sending error.
		assertEquals("Email ID does not exist", forgot("nobody@b.example"));
		backend.stop();
		assertEquals("Some error occurred while sending you an email. Please try again later!", forgot("a@b.example"));
	}
}
