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
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		SQLiteController db = SQLiteController.getInstance(app());
		File dir = new File(app().getExternalFilesDir(null), "rkb/audios");
		dir.mkdirs();
		// audio 2 is not downloaded; the list comes newest first: Three, Two, One
		String[] titles = { "One", "Two", "Three" };
		for (int i = 1; i <= 3; i++) {
			db.insertAudio("" + i, titles[i - 1], "new");
			db.updateAudio(titles[i - 1], "http://host/a" + i + ".mp3", "" + i, "", "");
			if (i != 2)
				db.updateAudioDownload("" + i, "1");
			File file = new File(dir, "a" + i + ".mp3");
			file.createNewFile();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	AudioPlayActivity start(Intent intent) {
		return Robolectric.buildActivity(AudioPlayActivity.class, intent.putExtra("audioPosition", "3")).setup().get();
	}

	static void seekTo(MediaPlayer mp, int ms) {
		mp.seekTo(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a player button and returns the seek it asked for; the main looper then runs. */
	static int click(AudioPlayActivity activity, int button) {
		activity.findViewById(button).performClick();
		int seek = ((ShadowMediaPlayer) Shadow.extract(ReflectionHelpers.getField(activity, "mp"))).getPendingSeek();
		shadowOf(Looper.getMainLooper()).idle();
		return seek;
	}

	@Test
	public void playsPausesSeeksAndSkipsThroughDownloadedAudios() {
		AudioPlayActivity activity = start(new Intent());
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
		TextView title = activity.findViewById(R.id.songTitle);
		assertEquals("Three", title.getText().toString());
		ShadowMediaPlayer player = Shadow.extract(mp);
		assertEquals(DataSource.toDataSource(new File(app().getExternalFilesDir(null), "rkb/audios/a3.mp3").getPath()), player.getDataSource());
		assertTrue(mp.isPlaying());

		click(activity, R.id.btnPlay);
		assertFalse(mp.isPlaying());
		click(activity, R.id.btnPlay);
		assertTrue(mp.isPlaying());

		// the seek each click asks for (the stand-in player itself keeps positions in range)
		seekTo(mp, 3000);
		assertEquals(8000, click(activity, R.id.btnForward));
		assertEquals(3000, click(activity, R.id.btnBackward));
		assertEquals(0, click(activity, R.id.btnBackward));
		seekTo(mp, 58000);
		assertEquals(60000, click(activity, R.id.btnForward));

		// next skips the audio not downloaded and wraps from the last to the first; previous wraps back
		for (String expected : new String[] { "One", "Three" }) {
			click(activity, R.id.btnNext);
			assertEquals(expected, title.getText().toString());
		}
		for (String expected : new String[] { "One", "Three" }) {
			click(activity, R.id.btnPrevious);
			assertEquals(expected, title.getText().toString());
		}
		assertTrue(mp.isPlaying());
	}

	@Test
	public void backReturnsWhereItCameFrom() {
		AudioPlayActivity activity = start(new Intent());
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("audio", back.getStringExtra("NotificationMessage"));

		activity = start(new Intent().putExtra("from", "ContainerActivity").putExtra("back_position", "2").putExtra("type", "audio"));
		activity.onBackPressed();
		back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("2", back.getStringExtra("position"));
		assertEquals("audio", back.getStringExtra("type"));
		assertTrue(activity.isFinishing());
	}
}
