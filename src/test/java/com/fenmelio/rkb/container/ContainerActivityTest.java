/*
 * Tests ContainerActivity, the pager that shows stored items one per page, with items written
 * through Items and the Backend recording the read notices it receives in its notified list. Each
 * test signs in on a fresh app. tearDown settles Items before stopping the backend, so work
 * started by one test cannot finish in the next. Pages are reached as ViewPager children, idling
 * the main looper lets page changes and pushes take effect, and returnsToList checks that Up and
 * Back each queue a MainActivity start carrying the type and item id.
 */
package com.fenmelio.rkb.container;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.Items;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
		signIn("a@b.example", "password1", "Asha");
	}

	@After
	public void tearDown() throws Exception {
		Items.settle(); // a video's attachment download, started by its fetch, ends in this test, not the next
		backend.stop();
	}

	/**
	 * Position is passed as a string extra and indexes the type's list, which in these tests runs
	 * newest first.
	 */
	static ActivityController<ContainerActivity> open(String type, String position) {
		return Items.openPager(new Intent(app(), ContainerActivity.class).putExtra("type", type).putExtra("position", position));
	}

	/**
	 * Casts to TextView, so the id must name a TextView inside that view.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The edited link shows the old version in the history dialog. */
	static void showsHistory(View page, int id, String old) {
		page.findViewById(R.id.textEdited).performClick();
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Edited Content", shadowOf(history).getTitle());
		assertEquals(old, ((TextView) history.findViewById(id)).getText().toString());
	}

	/**
	 * Holds the list's monitor while scanning; waitFor polls this while notices may still be
	 * arriving.
	 */
	boolean told(String state, String id) {
		synchronized (backend.notified) {
			for (Map<String, String> n : backend.notified)
				if (n.get("state").equals(state) && n.get("id").equals(id))
					return true;
		}
		return false;
	}

	@Test
	public void pagesReadsShowsHistoryAndRetryAndReturns() throws Exception {
		// Message 5 is received in two versions, so its page shows version 2 and its history holds
		// version 1.
		Items.receive(folder.getRoot(), "message", "5", "1", "Hello");
		Items.receive(folder.getRoot(), "message", "5", "2", "Hello again");
		// Message 7 is pushed with a data URL whose file does not exist yet, so its fetch fails
		// and its page later offers a retry.
		receivePush(push("message", "7", "1", "", "Pending", dataUrl("message_7.json")));
		runStartedServices();
		Items.settle(); // message_7.json is not there yet: the fetch fails
		// the home list: row 2 (message 7, not fetched), row 1 (message 5)
		ContainerActivity pager = open("home", "1").get();
		ViewPager pages = pager.findViewById(R.id.pager);
		assertEquals("Messages", pager.getActionBar().getTitle());
		View page = pages.getChildAt(0); // the pager adds the current page first
		assertEquals("Hello again", text(page, R.id.textSubject));
		assertEquals("Body 2", text(page, R.id.textMessage));
		// The local read time is set when the page opens, while the backend's read notice is
		// waited for because it arrives asynchronously.
		assertNotEquals("", Items.db().notification("5", "message").getRead_datetime());
		waitFor(() -> told("read", "5"));
		showsHistory(page, R.id.textMessage, "Body 1");

		// Moving to position 0 shows message 7; idling lets the pager build that page before it is
		// inspected.
		pages.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> told("read", "7"));
		// button1 is the retry button shown on a page whose fetch failed.
		View retry = pages.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, retry.getVisibility());
		runStartedServices();
		Items.settle();
		// The object file is written only now, so the retry's fetch finds it; the settle before it
		// makes sure the earlier failed fetch is over first.
		textObject(folder.getRoot(), "message", "7", "Pending", "Now here");
		retry.performClick();
		runStartedServices();
		// The retry button disappearing shows the page was rebuilt with the fetched body.
		waitFor(() -> pages.findViewById(R.id.button1) == null);
		assertEquals("Now here", text(pages.getChildAt(0), R.id.textMessage));
		returnsToList(pager, "home", "2");
	}

	@Test
	public void showsEachTypeTitledWithItsHistory() throws Exception {
		// The three arrays are parallel: index i gives a type, the action bar title expected for
		// it and the view id that shows its name or title.
		String[] types = { "soham", "mala", "event", "message", "audio", "image", "video" };
		String[] titles = { "Soham", "Mala", "Events", "Messages", "Audios", "Images", "Videos" };
		int[] names = { R.id.textSubject, R.id.textSubject, R.id.textName, R.id.textSubject, R.id.audioTitle, R.id.imageTitle, R.id.videoTitle };
		for (int i = 0; i < 7; i++) {
			Items.receive(folder.getRoot(), types[i], "1", "1", "Old " + types[i]);
			Items.receive(folder.getRoot(), types[i], "1", "2", "New " + types[i]);
			// Each type gets its own pager opened at position 0, which shows the newer version.
			ActivityController<ContainerActivity> pager = open(types[i], "0");
			assertEquals(titles[i], pager.get().getActionBar().getTitle());
			View page = ((ViewPager) pager.get().findViewById(R.id.pager)).getChildAt(0);
			assertEquals("New " + types[i], text(page, names[i]));
			showsHistory(page, names[i], "Old " + types[i]);
			returnsToList(pager.get(), types[i], "1");
			pager.pause();
		}
	}

	@Test
	public void swipeAfterADeleteFollowsTheRebuiltList() throws Exception {
		for (String id : new String[] { "1", "2", "3" })
			Items.receive(folder.getRoot(), "message", id, "1", "M" + id);
		ContainerActivity pager = open("message", "1").get(); // M3, M2, M1: at M2
		// A delete push for message 2 arrives while its page is open. After idling the list is M3,
		// M1, so setCurrentItem(2) is clamped by ViewPager to the last page, M1, and the return
		// must name id 1.
		receivePush(push("message", "2", "1", "delete", "M2", dataUrl("message_2.json")));
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		returnsToList(pager, "message", "1");
	}

	/** Up and Back both open the list screen of the type at the item. */
	static void returnsToList(ContainerActivity pager, String type, String id) {
		// Up must be enabled in the action bar; both the home menu item and Back are fired, and
		// each must queue its own MainActivity intent, which the loop reads back in order.
		assertTrue((pager.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(pager).clickMenuItem(android.R.id.home);
		pager.onBackPressed();
		for (int i = 0; i < 2; i++) {
			Intent list = shadowOf(pager).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(type, list.getStringExtra("NotificationMessage"));
			assertEquals(id, list.getStringExtra("ID"));
		}
		// Besides starting the list, leaving must finish the pager.
		assertTrue(pager.isFinishing());
	}
}
