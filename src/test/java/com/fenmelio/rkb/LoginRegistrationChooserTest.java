package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fenmelio.rkb.navigationdrawer.MainActivity;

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
		assertEquals("Ravi Kumar", backend.accounts.get("1000042").get("name"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("facebookuser", false));
		assertSignedInAndSynced("1000042", "Ravi Kumar");
	}
}
