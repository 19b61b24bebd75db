/*
 * Tests TabViewActivity under Robolectric. The first test checks the ten action-bar tabs and their
 * titles. It also checks that the NotificationMessage extra picks the starting page, both at
 * launch and in a later intent. It then checks that the tabs and the ViewPager follow each other
 * in both directions. The second test stores two notifications and checks that the Home page lists
 * both while the Soham page lists only its own. page finds a page's fragment by the tag
 * FragmentPagerAdapter gives it.
 */
package com.fenmelio.rkb.tabnavigation;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.push.Items;
import com.fenmelio.rkb.push.audio.AudiosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabViewActivityTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
	}

	@Test
	public void tabsShowThePagesAndNotificationPicksOne() {
		Intent tap = new Intent(app(), TabViewActivity.class).putExtra("NotificationMessage", "audio");
		ActivityController<TabViewActivity> controller = Robolectric.buildActivity(TabViewActivity.class, tap).setup();
		TabViewActivity tabs = controller.get();
		ActionBar bar = tabs.getActionBar();
		ViewPager pager = tabs.findViewById(R.id.pager);
		// The tab order fixes the indexes the rest of the test uses: 5 is Audios and 3 is Events.
		String[] titles = { "Home", "Soham", "Mala", "Events", "Messages", "Audios", "Images", "Videos", "Settings", "Feedback" };
		assertEquals(10, bar.getTabCount());
		for (int i = 0; i < 10; i++)
			assertEquals(titles[i], bar.getTabAt(i).getText());
		// An "audio" notification selects tab 5 and pager page 5, and that page holds an
		// AudiosFragment.
		assertEquals(5, bar.getSelectedNavigationIndex());
		assertEquals(5, pager.getCurrentItem());
		assertEquals(AudiosFragment.class, page(tabs, 5).getClass());

		// The same intent is sent again with "event", so the page switch must come from handling
		// the new intent, not only from creating the activity.
		controller.newIntent(tap.putExtra("NotificationMessage", "event"));
		assertEquals(3, pager.getCurrentItem());
		// Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
		// in step either way.
		bar.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());
	}

	@Test
	public void homePageListsHomeBesideOtherPages() {
		Items.db().insertNotification("1", "message", "A message", "", "1");
		Items.db().insertNotification("2", "soham", "A soham", "", "1");
		TabViewActivity tabs = Robolectric.buildActivity(TabViewActivity.class).setup().get();
		// Idles the main looper so work posted while the pages were set up has run before the
		// lists are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView home = page(tabs, 0).getView().findViewById(R.id.listNotification);
		ListView soham = page(tabs, 1).getView().findViewById(R.id.listMessages);
		assertEquals(2, home.getCount());
		// The soham notification was inserted after the message and is listed first.
		assertEquals("A soham", ((TextView) home.getChildAt(0).findViewById(R.id.txtNotification)).getText());
		assertEquals("A message", ((TextView) home.getChildAt(1).findViewById(R.id.txtNotification)).getText());
		assertEquals(1, soham.getCount());
	}

	static Fragment page(TabViewActivity tabs, int i) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager view
		// id>:<position>", so the fragment can be found without the adapter.
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}
}
