/*
 * Keeps a ViewPager over TabsPagerAdapter and a row of action-bar tabs, titled from
 * nav_drawer_items, in step both ways. Selecting a tab sets the pager page, and swiping the pager
 * selects the tab. Launch and new intents pick the starting tab through showTab, which maps the
 * NotificationMessage type to an index with MainActivity.TYPES.
 */
package com.fenmelio.rkb.tabnavigation;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;

/**
 * The main screen when R.string.tab_view is not "0": the TabsPagerAdapter pages, one action-bar
 * tab each. NotificationMessage (a type) picks the tab.
 */
@SuppressWarnings("deprecation")
public class TabViewActivity extends FragmentActivity implements ActionBar.TabListener {

	ViewPager viewPager;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager layout of ContainerActivity: a single ViewPager.
		setContentView(R.layout.activity_container);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in array order, so tab positions match pager pages only while
		// nav_drawer_items and TabsPagerAdapter share one order.
		for (String title : getResources().getStringArray(R.array.nav_drawer_items)) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent);
	}

	private void showTab(Intent intent) {
		String type = intent.getStringExtra("NotificationMessage");
		// An absent or unknown type selects tab 0; "event", for example, maps to index 3.
		actionBar.setSelectedNavigationItem(type == null ? 0 : Math.max(MainActivity.TYPES.indexOf(type), 0));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
