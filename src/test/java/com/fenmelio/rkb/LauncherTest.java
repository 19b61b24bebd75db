/*
 * Resolves the app's LAUNCHER activity through the package manager rather than naming a class,
 * starts it under Robolectric, and checks that its sign-up, log-in and Facebook buttons are
 * visible. Clicking sign-up and then log-in must each queue a start of the matching screen.
 * getNextStartedActivity removes one queued intent per call, so the two asserts read the starts in
 * click order.
 */
package com.fenmelio.rkb;

import static com.fenmelio.rkb.util.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherOpensSignUpAndLogIn() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ActivityInfo info = app().getPackageManager().resolveActivity(launch, 0).activityInfo;
		// Setting the resolved component makes the intent explicit, so it matches the activity
		// class loaded by name on the next line.
		launch.setClassName(info.packageName, info.name);
		Activity chooser = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), launch).setup().get();
		for (int id : new int[] { R.id.btnSignup, R.id.btnLogIn, R.id.authButtonFB })
			assertTrue(chooser.findViewById(id).isShown());

		chooser.findViewById(R.id.btnSignup).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		chooser.findViewById(R.id.btnLogIn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}
}
