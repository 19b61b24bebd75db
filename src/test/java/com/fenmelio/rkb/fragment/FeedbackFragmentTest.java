/*
 * Tests the feedback screen, drawer entry 9 of MainActivity, opened through
 * SettingsFragmentTest.openDrawerEntry. Feedback text is trimmed and posted to the Backend with
 * the sender's email; success shows a toast, starts a new MainActivity and finishes the current
 * one. Blank text or a failed post leaves the screen open. The rotation test keeps the fragment
 * that sent the request so it can check that fragment's dialog closes.
 */
package com.fenmelio.rkb.fragment;

import static com.fenmelio.rkb.fragment.SettingsFragmentTest.*;
import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	Activity main;
	EditText feedback;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
		signIn("a@b.example", "password1", "Asha");
		main = openDrawerEntry(9);
		feedback = main.findViewById(R.id.txtFeedback);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void feedbackIsPostedAndReturnsToMain() {
		assertEquals("Hey, Asha", ((TextView) main.findViewById(R.id.txtUsername)).getText().toString());
		// The stored entry must hold the text without the surrounding spaces.
		feedback.setText("  Lovely app  ");
		main.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> main.isFinishing());
		assertEquals(Map.of("sent_by", "a@b.example", "feedback", "Lovely app"), backend.feedback.get(0));
		assertEquals("Thank you for posting your feedback.", toast());
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankFeedbackIsRefusedAndAFailedPostShowsTheError() {
		// Text made only of spaces counts as blank and is answered with a toast.
		feedback.setText("   ");
		main.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please give your feedback", toast());

		backend.stop();
		feedback.setText("Lovely app");
		main.findViewById(R.id.btnSubmit).performClick();
		// String.valueOf turns a null message into text, so the wait keeps polling instead of
		// throwing.
		waitFor(() -> dialog() != null && "There was some problem in sending Feedback. Please try again."
				.equals(String.valueOf(shadowOf(dialog()).getMessage())));
		assertTrue(backend.feedback.isEmpty());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aRotationBeforeTheAnswerShowsNothingOnTheOldScreen() {
		// The fragment is captured before recreate, because after recreate the fragment manager
		// holds a new instance.
		FeedbackFragment sending = (FeedbackFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container);
		feedback.setText("Lovely app");
		main.findViewById(R.id.btnSubmit).performClick();
		main.recreate();
		// The old fragment's dialog must close, the post must still be stored exactly once, and
		// the recreated screen must not be finished by the late answer.
		waitFor(() -> !sending.progressDialog.isShowing());
		assertEquals(1, backend.feedback.size());
		assertFalse(main.isFinishing());
	}
}
