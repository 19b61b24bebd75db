/*
 * Tests AudioPlayActivity under Robolectric. setUp fills a fresh database with four audio
 * notifications, flags all but the third as downloaded, and creates an empty file for each. It
 * also registers a 60-second duration per file with ShadowMediaPlayer so the player can prepare
 * any of them. Each test opens the player through Pages, either from a tapped pager item or from a
 * hand-built intent. It then drives the buttons and checks the title, the data source, the seek
 * each click requests and the intent that back starts.
 */
package com.fenmelio.rkb.push.audio;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.Pages;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

	@Before
	public void setUp() throws Exception {
		freshApp();
		SQLiteController db = SQLiteController.getInstance(app());
		File dir = new File(app().getExternalFilesDir(null), "rkb/audios");
		dir.mkdirs();
		// audio 3 is not downloaded; lists come newest first: Four, Three, Two, One
		String[] titles = { "One", "Two", "Three", "Four" };
		for (int i = 1; i <= 4; i++) {
			// The notification id, the audio id and the file number are all the loop index, so
			// audio "2" is the title Two and plays a2.mp3.
			db.insertNotification("" + i, "audio", titles[i - 1], "http://host/audio_" + i + ".json", "1");
			db.updateNotificationObjectDownloadTime("" + i, "audio");
			db.insertAudio("" + i, titles[i - 1], "new");
			db.updateAudio(titles[i - 1], "http://host/a" + i + ".mp3", "" + i, "", "");
			// Audio 3 is the only one left without a download flag, and the next/previous checks
			// below depend on the player skipping it.
			if (i != 3)
				db.updateAudioDownload("" + i, "1");
			File file = new File(dir, "a" + i + ".mp3");
			file.createNewFile();
			// MediaInfo takes a duration and a preparation delay: 60000 ms long and ready at once.
			// This duration is the end that a forward click from 58000 is held to.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	static void seekTo(MediaPlayer mp, int ms) {
		mp.seekTo(ms);
		// Idling the main looper lets the shadow player finish the seek, so the next click starts
		// from the new position.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a player button and returns the seek it asked for; the main looper then runs. */
	static int click(AudioPlayActivity activity, int button) {
		activity.findViewById(button).performClick();
		// The player is read from the activity's field "mp" by reflection. Its pending seek is
		// taken before the looper runs, while it still holds the value this click asked for.
		int seek = ((ShadowMediaPlayer) Shadow.extract(ReflectionHelpers.getField(activity, "mp"))).getPendingSeek();
		shadowOf(Looper.getMainLooper()).idle();
		return seek;
	}

	@After
	public void tearDown() {
		Pages.closeAll();
	}

	@Test
	public void playsPausesSeeksAndSkipsThroughDownloadedAudios() {
		// the title of audio Two, on the pager's third page, is tapped
		Intent tapped = Pages.tap("audio", "2", R.id.audioTitle);
		AudioPlayActivity activity = Pages.start(AudioPlayActivity.class, tapped);
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
		TextView title = activity.findViewById(R.id.songTitle);
		assertEquals("Two", title.getText().toString());
		ShadowMediaPlayer player = Shadow.extract(mp);
		assertEquals(DataSource.toDataSource(new File(app().getExternalFilesDir(null), "rkb/audios/a2.mp3").getPath()), player.getDataSource());
		assertTrue(mp.isPlaying());

		click(activity, R.id.btnPlay);
		assertFalse(mp.isPlaying());
		click(activity, R.id.btnPlay);
		assertTrue(mp.isPlaying());

		// the seek each click asks for (the stand-in player itself keeps positions in range)
		seekTo(mp, 3000);
		// Forward adds 5000 and backward subtracts 5000, each from the position the previous seek
		// reached. 3000 goes forward to 8000, back to 3000, then back to 0 rather than -2000.
		// Later, 58000 goes forward to 60000 rather than 63000.
		assertEquals(8000, click(activity, R.id.btnForward));
		assertEquals(3000, click(activity, R.id.btnBackward));
		assertEquals(0, click(activity, R.id.btnBackward));
		seekTo(mp, 58000);
		assertEquals(60000, click(activity, R.id.btnForward));

		// next and previous skip the audio not downloaded and wrap at the ends
		for (String expected : new String[] { "One", "Four", "Two" }) {
			click(activity, R.id.btnNext);
			assertEquals(expected, title.getText().toString());
		}
		// Previous from Two passes over Three to Four, then wraps past the start of the list to
		// One.
		for (String expected : new String[] { "Four", "One" }) {
			click(activity, R.id.btnPrevious);
			assertEquals(expected, title.getText().toString());
		}
		// Skipping tracks leaves the player playing the new track rather than paused.
		assertTrue(mp.isPlaying());

		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		// Back returns to the pager page the tap came from: position "2", the third page, with its
		// type.
		assertEquals("2", back.getStringExtra("position"));
		assertEquals("audio", back.getStringExtra("type"));
	}

	@Test
	public void backOpensTheAudioListWhenNotFromThePager() {
		// This intent is built by hand rather than by Pages.tap and carries only an audio
		// position, so back opens the main screen's audio list and finishes the player.
		Intent intent = new Intent(app(), AudioPlayActivity.class).putExtra("audioPosition", "1");
		AudioPlayActivity activity = Pages.start(AudioPlayActivity.class, intent);
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("audio", back.getStringExtra("NotificationMessage"));
		assertTrue(activity.isFinishing());
	}
}
