/*
 * Tests the home list and the once-a-day version check. The home list is filled straight from the
 * database, and tapping a row opens that row's item pager. Unlike the other test classes, each
 * test starts its own Backend, because the update test needs one that reports version "2";
 * tearDown stops whichever was started. The prefs value checkUpdate holds the date of the last
 * check, and a check runs only when it differs from today.
 */
package com.fenmelio.rkb.home;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.Items;
import com.fenmelio.rkb.util.Util;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	SharedPreferences prefs;
	/**
	 * In Util.getDate's format, so it compares equal to the checkUpdate value the app writes.
	 */
	String today = Util.getDate(Calendar.getInstance());

	@Before
	public void setUp() throws Exception {
		freshApp();
		signIn("a@b.example", "password1", "Asha");
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
	}

	@Test
	public void listsNewestFirstAndTapOpensThatRow() throws Exception {
		backend = startBackend(folder.getRoot());
		Items.db().insertNotification("1", "message", "Older", "", "1");
		// Ids 1 and 2 are inserted in that order, and the list shows id 2 on row 0, so the newest
		// comes first.
		Items.db().insertNotification("2", "event", "Newer", "", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listNotification);
		assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.txtNotification)).getText());
		assertEquals("Older", ((TextView) list.getChildAt(1).findViewById(R.id.txtNotification)).getText());
		// the server's version is this one: the check is stamped, nothing offered
		waitFor(() -> today.equals(prefs.getString("checkUpdate", "")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Row 1 is the older message row; tapping it starts an activity and finishes MainActivity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertTrue(main.isFinishing());
		// The pager built from the tap intent shows the Messages title, the type of the tapped
		// row.
		ContainerActivity pager = Items.openPager(open).get();
		assertEquals("Messages", pager.getActionBar().getTitle());
	}

	@Test
	public void offersANewVersionOnceADay() throws Exception {
		// This Backend reports version "2", so a check made here finds a newer version.
		backend = new Backend(port(), folder.getRoot(), "2");
		// Stamped with today, so the setup below makes no check; settle waits for any AsyncTask,
		// and no dialog appears.
		prefs.edit().putString("checkUpdate", today).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Items.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An old date makes the next resume check again.
		prefs.edit().putString("checkUpdate", "20000101").commit();
		controller.pause().resume();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the activity the positive button starts is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the dialog opens the store page for the app's package.
		assertEquals("market://details?id=com.fenmelio.rkb", shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}
}
