/*
 * Opens each type's list from the drawer of a signed-in MainActivity and checks three things: the
 * empty-list toast, the refresh after an item arrives by push, and the ContainerActivity intent
 * that tapping a row starts. setUp starts the Backend from the temporary folder, where
 * Items.receive writes objects, signs in, and builds MainActivity. Media edits are also checked to
 * open the edited item in the pager.
 */
package com.fenmelio.rkb.push;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TypeListsTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
		signIn("a@b.example", "password1", "Asha");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStartedServices(); // RetryService, which MainActivity starts
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
	}

	/** Opens the drawer entry and returns its list. */
	ListView open(int entry) {
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
		// Indexed by drawer entry: entry 0 has no list id, and entries above 7 fall outside the
		// array; video (entry 7) reuses audioList.
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView()
				.findViewById(new int[] { 0, R.id.listMessages, R.id.listMessages, R.id.listViewEvent, R.id.listMessages,
						R.id.audioList, R.id.imageList, R.id.audioList }[entry]);
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void eachListSaysEmptyRefreshesOnUpdateAndOpensTheItem() throws Exception {
		String[] types = { "soham", "mala", "message", "audio", "image", "video", "event" };
		// The drawer entry for each type at the same index: soham 1, mala 2, events 3, messages 4,
		// audio 5, image 6, video 7.
		int[] entries = { 1, 2, 4, 5, 6, 7, 3 };
		String[] empty = { "No sohams", "No malas", "No Messages", "No Audios", "No Images", "No Videos", "No Events" };
		for (int i = 0; i < types.length; i++) {
			ListView list = open(entries[i]);
			// The toast reads the empty label followed by " to Display".
			assertEquals(empty[i] + " to Display", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText());
			// Ids 1 to 7 keep each type's item distinct.
			Items.receive(folder.getRoot(), types[i], "" + (i + 1), "1", "Title " + types[i]);
			// Runs the list's refresh after the update, before the row count is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, list.getCount());
			assertEquals("Title " + types[i], text(list, 0, R.id.txtNotification));
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(types[i], opened.getStringExtra("type"));
			// The first row opens the pager at position "0".
			assertEquals("0", opened.getStringExtra("position"));
		}
	}

	@Test
	public void editedMediaOpensItself() throws Exception {
		String[] types = { "audio", "image", "video" };
		int[] titles = { R.id.audioTitle, R.id.imageTitle, R.id.videoTitle };
		for (int i = 0; i < 3; i++) {
			// the edit moves the first item to the top of its list, not of ContainerActivity's
			Items.receive(folder.getRoot(), types[i], "1", "1", "First");
			// Item 1 then item 2 are stored, and then item 1 is edited to version 2.
			Items.receive(folder.getRoot(), types[i], "2", "1", "Second");
			Items.receive(folder.getRoot(), types[i], "1", "2", "First edited");
			// Entries 5, 6 and 7 are the audio, image and video lists.
			ListView list = open(5 + i);
			assertEquals("First edited", text(list, 0, R.id.txtNotification));
			list.performItemClick(list.getChildAt(0), 0, 0);
			ActivityController<ContainerActivity> pager = Items.openPager(shadowOf(main).getNextStartedActivity());
			assertEquals("First edited", ((TextView) pager.get().findViewById(titles[i])).getText().toString());
			// Paused so this pager is no longer resumed while the next type's pushes arrive.
			pager.pause();
		}
	}
}
