/*
 * JUnit base class: before each test it resets the app with freshApp and starts a Backend rooted
 * in a new temporary folder, and it stops the Backend afterwards. Helpers seed a server account
 * and an event with a prior answer. A final check confirms that sign-in saved the session, set the
 * welcome stage to SuccessfulLogin and copied the event and answer into SQLite.
 */
package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** What the sign-in screens' tests share: the backend stand-in, an event to sync, the dialogs shown. */
public abstract class BackendCase {
	/**
	 * TemporaryFolder gives each test its own root and deletes it afterwards, so files never carry
	 * over between tests.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;

	@Before
	public void startServer() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/**
	 * Accounts are keyed by email; adding the same email again replaces the earlier entry.
	 */
	void account(String email, String password, String name) {
		Map<String, String> a = new HashMap<String, String>();
		a.put("password", password);
		a.put("name", name);
		a.put("language", "English");
		backend.accounts.put(email, a);
	}

	/** An upcoming event on the server and the user's earlier answer to it. */
	void eventToSync(String userId) throws Exception {
		eventObject(folder.getRoot(), "31", "Satsang", "2099-01-01 18:00:00", "Evening", "Hall");
		Map<String, String> a = new HashMap<String, String>();
		a.put("event_id", "31");
		a.put("response", "maybe");
		a.put("user_id", userId);
		a.put("device_id", "d1");
		backend.answers.add(a);
	}

	void assertSignedInAndSynced(String email, String name) {
		SessionManager session = new SessionManager(app());
		assertEquals(email, session.getEmailDetails().get(SessionManager.KEY_EMAIL));
		assertEquals(name, session.getNameDetails().get(SessionManager.KEY_FNAME));
		assertEquals(Util.SuccessfulLogin, PreferenceManager.getDefaultSharedPreferences(app()).getInt("welcome", -1));
		SQLiteController db = SQLiteController.getInstance(app());
		assertEquals("Satsang", db.event("31").getName());
		assertEquals("maybe", db.event("31").getUser_response());
		// Polls with waitFor until exactly two notifications are recorded on the backend.
		waitFor(() -> backend.notified.size() == 2);
	}

	/** The message of the dialog shown once the request's progress dialog is gone. */
	static String messageAfter(Supplier<Dialog> progress) {
		// Waits for the progress dialog to close first, so the alert read is the one shown after
		// the request finished.
		waitFor(() -> !progress.get().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
