/*
 * Hosts one fragment at a time in frame_container, chosen from a drawer list whose titles come
 * from nav_drawer_items. Every way in ends in displayView: a drawer tap, the launch intent in
 * onCreate, or a new intent in onNewIntent. displayView swaps the fragment, checks the drawer row
 * and sets the title. Launch and new intents pass through showNotification, which turns the
 * NotificationMessage extra into a drawer index via TYPES and passes the ID extra along.
 * RetryService is started on every create.
 */
package com.fenmelio.rkb.navigationdrawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.fragment.FeedbackFragment;
import com.fenmelio.rkb.fragment.SettingsFragment;
import com.fenmelio.rkb.home.HomeFragment;
import com.fenmelio.rkb.push.audio.AudiosFragment;
import com.fenmelio.rkb.push.event.EventsFragment;
import com.fenmelio.rkb.push.image.ImagesFragment;
import com.fenmelio.rkb.push.mala.MalaFragment;
import com.fenmelio.rkb.push.message.MessagesFragment;
import com.fenmelio.rkb.push.soham.SohamFragment;
import com.fenmelio.rkb.push.video.VideosFragment;
import com.fenmelio.rkb.util.RetryService;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen: a drawer of Home, Soham, Mala, Events, Messages, Audios, Images, Videos,
 * Settings and Feedback (TabsPagerAdapter's order). Extras NotificationMessage (a type) and ID
 * open that list at that item.
 */
public class MainActivity extends FragmentActivity {

	/** NotificationMessage values, at the index of their drawer entry. */
	public static final List<String> TYPES = Arrays.asList("home", "soham", "mala", "event", "message", "audio", "image", "video");

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	/**
	 * Its order must match displayView's cases, since one position picks both the fragment and the
	 * title.
	 */
	String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, navMenuTitles));
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A drawer tap carries no item id, so "0" is passed and the list opens without
				// scrolling to an item.
				displayView(position, "0");
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		// Shows the up affordance; onOptionsItemSelected turns its android.R.id.home clicks into
		// drawer toggles.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Fetches every notification whose content was not fetched yet.
		startService(new Intent(this, RetryService.class));

		showNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A notification tap reaches a running instance here (CLEAR_TOP | SINGLE_TOP).
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, so later reads see the notification that arrived
		// last.
		setIntent(intent);
		showNotification(intent);
	}

	private void showNotification(Intent intent) {
		String type = intent.getStringExtra("NotificationMessage");
		String id = intent.getStringExtra("ID");
		// An absent or unknown type falls back to Home, because indexOf returns -1 and max clamps
		// it to 0: "video" gives 7 and "x" gives 0. Settings and Feedback (8 and 9) are never
		// reached this way.
		displayView(type == null ? 0 : Math.max(TYPES.indexOf(type), 0), id == null ? "0" : id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the drawer open or closed and consumes the event.
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
			else
				mDrawerLayout.openDrawer(mDrawerList);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the fragment of a drawer entry; the lists scroll to the item with the given id ("0"
	 * for none).
	 */
	void displayView(int position, String id) {
		// Positions 0 to 7 match TYPES and receive the id; Settings and Feedback are built without
		// one.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = HomeFragment.newInstance(id);
			break;
		case 1:
			fragment = SohamFragment.newInstance(id);
			break;
		case 2:
			fragment = MalaFragment.newInstance(id);
			break;
		case 3:
			fragment = EventsFragment.newInstance(id);
			break;
		case 4:
			fragment = MessagesFragment.newInstance(id);
			break;
		case 5:
			fragment = AudiosFragment.newInstance(id);
			break;
		case 6:
			fragment = ImagesFragment.newInstance(id);
			break;
		case 7:
			fragment = VideosFragment.newInstance(id);
			break;
		case 8:
			fragment = new SettingsFragment();
			break;
		case 9:
			fragment = new FeedbackFragment();
			break;
		}
		// replace removes whatever fragment was shown, so only one screen lives in
		// frame_container; the transaction is not added to the back stack.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		// Keeps the drawer's single-choice highlight in step even when the change came from an
		// intent rather than a tap.
		mDrawerList.setItemChecked(position, true);
		setTitle(navMenuTitles[position]);
	}
}
