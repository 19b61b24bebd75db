/*
 * Checks that MainActivity shows the fragment for a notification's type, scrolled to the tapped
 * item, both at launch and when a new intent reaches the running screen. It then clicks every
 * drawer entry and checks each title and fragment. Twelve message rows are inserted first so the
 * target positions can be computed: row = 12 - id. shown reads the fragment in frame_container
 * that each assertion inspects.
 */
package com.fenmelio.rkb.navigationdrawer;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.fragment.FeedbackFragment;
import com.fenmelio.rkb.home.HomeFragment;
import com.fenmelio.rkb.push.audio.AudiosFragment;
import com.fenmelio.rkb.push.event.EventsFragment;
import com.fenmelio.rkb.push.image.ImagesFragment;
import com.fenmelio.rkb.push.mala.MalaFragment;
import com.fenmelio.rkb.push.message.MessagesFragment;
import com.fenmelio.rkb.push.soham.SohamFragment;
import com.fenmelio.rkb.push.video.VideosFragment;
import com.fenmelio.rkb.push.Items;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
		// as on a device: the list keeps its selection from before it is laid out
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void drawerAndNotificationOpenTheLists() {
		// rows 0..11 of the messages list hold ids 12..1
		for (int i = 1; i <= 12; i++)
			Items.db().insertNotification("" + i, "message", "M" + i, "", "1");
		Intent tap = new Intent(app(), MainActivity.class).putExtra("NotificationMessage", "message").putExtra("ID", "6");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
		MainActivity main = controller.get();
		assertEquals(MessagesFragment.class, shown(main).getClass());
		// ID 6 lands on row 12 - 6 = 6, so the list's first visible position is 6.
		assertEquals(6, ((ListView) shown(main).getView().findViewById(R.id.listMessages)).getFirstVisiblePosition());

		// a notification reaching the running screen
		controller.newIntent(tap.putExtra("ID", "10"));
		// Runs the handling of the new intent queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// ID 10 lands on row 12 - 10 = 2.
		assertEquals(2, ((ListView) shown(main).getView().findViewById(R.id.listMessages)).getFirstVisiblePosition());

		ListView drawer = main.findViewById(R.id.list_slidermenu);
		// The titles and fragments are indexed by drawer position; the null at index 8 is never
		// compared, because of the skip below.
		String[] titles = { "Home", "Soham", "Mala", "Events", "Messages", "Audios", "Images", "Videos", "Settings", "Feedback" };
		Class<?>[] lists = { HomeFragment.class, SohamFragment.class, MalaFragment.class, EventsFragment.class, MessagesFragment.class,
				AudiosFragment.class, ImagesFragment.class, VideosFragment.class, null, FeedbackFragment.class };
		assertEquals(10, drawer.getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(titles[i], drawer.getItemAtPosition(i));
			if (i == 8)
				continue; // SettingsFragment can't be built under Robolectric's TabHost shadow
			// A null view is enough here, because the click is chosen by position.
			drawer.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], main.getTitle());
			assertEquals(lists[i], shown(main).getClass());
		}
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
