/*
 * Supplies the pager with ten fixed pages and maps each position to a newly built fragment.
 * FragmentPagerAdapter calls getItem only for a position whose fragment its FragmentManager does
 * not already hold, and keeps the fragments it gets, so a page's fragment is normally built once.
 */
package com.fenmelio.rkb.tabnavigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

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

public class TabsPagerAdapter extends FragmentPagerAdapter {
	
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		Fragment fragment = null;
		// Positions 0 to 7 build their fragments through newInstance, all with the same argument
		// "0"; positions 8 and 9 use the no-argument constructors.
		switch (index) {

		case 0:
			// Home fragment activity
			fragment = HomeFragment.newInstance("0");
			break;
			
		case 1:
			// Soham fragment activity
			fragment = SohamFragment.newInstance("0");
			break;
			
		case 2:
			// Mala fragment activity
			fragment = MalaFragment.newInstance("0");
			break;
			

		case 3:
			// Events fragment activity
			fragment = EventsFragment.newInstance("0");
			break;
			
		case 4:
			// Messages fragment activity
			fragment = MessagesFragment.newInstance("0");
			break;
		
		case 5:
			// Audio fragment activity
			fragment = AudiosFragment.newInstance("0");
			break;

		case 6:
			// Images fragment activity
			fragment = ImagesFragment.newInstance("0");
			break;
			
		case 7:
			// Videos fragment activity
			fragment = VideosFragment.newInstance("0");
			break;
			
		case 8:
			// Settings fragment activity
			fragment = new SettingsFragment();
			break;
			
		case 9:
			// Feedback fragment activity
			fragment = new FeedbackFragment();
			break;

		}

		// Any index outside 0 to 9 leaves fragment null, so getCount must stay in step with the
		// cases above.
		return fragment;

	}

	@Override
	public int getCount() {
		// Ten pages, one per case in getItem; raising this without adding a case makes the pager
		// receive null for the new position.
		return 10;
	}

}
