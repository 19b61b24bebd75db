/*
 * Tests the Facebook button of the chooser screen: Session.signInAs is given the GraphUser to log
 * in as, and the click sends that user to the local Backend. A success must create an account
 * keyed by the Facebook id, set the facebookuser preference and open MainActivity. Failures must
 * leave the stored session email unchanged and start no activity.
 */
package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.SessionManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRegistrationChooserTest extends BackendCase {

	@Test
	public void facebookLoginStoresSessionSyncsEventsAndOpensMain() throws Exception {
		eventToSync("1000042");
		Session.signInAs(new GraphUser("1000042", "Ravi", "Kumar"));
		Activity chooser = Robolectric.buildActivity(LoginRegistrationChooser.class).setup().get();
		chooser.findViewById(R.id.authButtonFB).performClick();
		waitFor(chooser::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// The account's name joins the GraphUser's first and last names with a single space.
		assertEquals("Ravi Kumar", backend.accounts.get("1000042").get("name"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("facebookuser", false));
		assertSignedInAndSynced("1000042", "Ravi Kumar");
	}

	@Test
	public void facebookLoginWithTheServerDownShowsItsErrorAfterAnEarlierSignIn() throws Exception {
		// an earlier sign-in whose event sync the server answers with an error
		Files.write(folder.newFile("broken.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));
		Session.signInAs(new GraphUser("1000042", "Ravi", "Kumar"));
		LoginRegistrationChooser chooser = Robolectric.buildActivity(LoginRegistrationChooser.class).setup().get();
		chooser.findViewById(R.id.authButtonFB).performClick();
		// The first click fails with the "in Login" message, while the second, with the server
		// down, fails with the "while Login" wording, so each assert pins one failure path.
		assertEquals("There was some problem in Login. Please try again.", messageAfter(() -> chooser.progressDialog));

		backend.stop();
		Session.signInAs(new GraphUser("1000043", "Meena", "Rao"));
		chooser.findViewById(R.id.authButtonFB).performClick();
		assertEquals("There was some problem while Login. Please try again.", messageAfter(() -> chooser.progressDialog));
		// The second user's id must not have become the session email, and neither failed click
		// may have started an activity.
		assertNotEquals("1000043", new SessionManager(app()).getEmailDetails().get(SessionManager.KEY_EMAIL));
		assertNull(shadowOf(chooser).getNextStartedActivity());
	}
}
