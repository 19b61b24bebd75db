/*
 * Tests the Join, Decline and Maybe answers on an event page: openEvent pushes event 5 with the
 * given date, waits until its object is downloaded and opens the page through Pages. Each answer
 * is checked in three places: the request the Backend recorded, the user_response stored in
 * SQLite, and which buttons stay enabled. tearDown closes the pages before stopping the backend.
 */
package com.fenmelio.rkb.container;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.push.Pages;
import com.fenmelio.rkb.util.SQLiteController;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EventAnswerTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	SQLiteController db;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
		signIn("a@b.example", "password1", "Asha");
		// the device's GCM registration id, which the answer sends as device_id
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("registration_id", "dev-1").commit();
		db = SQLiteController.getInstance(app());
	}

	@After
	public void tearDown() {
		Pages.closeAll();
		backend.stop();
	}

	/** Event 5 pushed and fetched, then its page opened from the events list. */
	Activity openEvent(String dateTime) throws Exception {
		eventObject(folder.getRoot(), "5", "Satsang", dateTime, "Talk", "Hall");
		receivePush(push("event", "5", "1", "", "Satsang", dataUrl("event_5.json")));
		runStartedServices();
		// An empty downloaded time means the fetch has not finished; the page is opened only
		// afterwards, so it shows the fetched event.
		waitFor(() -> !db.notification("5", "event").getDownloaded_object_datetime().equals(""));
		return Pages.open("event", "0");
	}

	@Test
	public void eachAnswerIsPostedStoredAndItsButtonDisabled() throws Exception {
		// A far-future date keeps the event upcoming, so all three answer buttons are shown.
		Activity activity = openEvent("2099-01-01 10:00:00");
		// Parallel arrays: clicking buttons[i] must post answers[i].
		int[] buttons = { R.id.btnJoin, R.id.btnDecline, R.id.btnMaybe };
		String[] answers = { "yes", "no", "maybe" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// count and expected are copied into effectively final locals because the lambdas
			// cannot capture the changing loop variable i.
			int count = i + 1;
			// Answers accumulate in backend.answers, so the i-th click is the i-th entry.
			waitFor(() -> backend.answers.size() == count);
			Map<String, String> answer = backend.answers.get(i);
			assertEquals("5", answer.get("event_id"));
			assertEquals(answers[i], answer.get("response"));
			assertEquals("a@b.example", answer.get("user_id"));
			assertEquals("dev-1", answer.get("device_id"));
			String expected = answers[i];
			waitFor(() -> db.event("5").getUser_response().equals(expected));
			// Only the chosen answer's button is disabled and the other two are enabled again, so
			// an answer can be changed later.
			for (int b = 0; b < buttons.length; b++)
				assertEquals(b != i, activity.findViewById(buttons[b]).isEnabled());
		}
	}

	@Test
	public void pastEventShowsNoButtons() throws Exception {
		// A date long past makes the event past: the name still shows, but all three answer
		// buttons must be GONE.
		Activity activity = openEvent("2000-01-01 10:00:00");
		assertEquals("Satsang", ((TextView) activity.findViewById(R.id.textName)).getText().toString());
		for (int id : new int[] { R.id.btnJoin, R.id.btnDecline, R.id.btnMaybe })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void failedPostShowsErrorDialogAndStoresNothing() throws Exception {
		Activity activity = openEvent("2099-01-01 10:00:00");
		backend.stop();
		activity.findViewById(R.id.btnJoin).performClick();
		// The wait skips ProgressDialog, which is an AlertDialog subclass and may be the latest
		// dialog while the post is pending.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Some error occurred"));
		// The empty user_response and the still enabled Join button show that a failed post
		// changes neither the stored nor the shown answer.
		assertEquals("", db.event("5").getUser_response());
		assertTrue(activity.findViewById(R.id.btnJoin).isEnabled());
	}
}
