/*
 * Tests VideoPlayActivity under Robolectric. The first test stores two downloaded videos, each
 * with a stored file path, and taps video 1 on the item pager. It checks that the VideoView was
 * given that stored path and started, and that back returns to the pager page with its type. The
 * second test opens the player from a hand-built intent that carries only a file name. Back then
 * opens the main screen's video list and finishes the player.
 */
package com.fenmelio.rkb.push.video;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.Pages;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	@After
	public void tearDown() {
		// Closes the screens Pages opened so they do not carry over into the next test.
		Pages.closeAll();
	}

	@Test
	public void playsTheDownloadedFileItIsGiven() throws Exception {
		freshApp();
		SQLiteController db = SQLiteController.getInstance(app());
		File dir = new File(app().getExternalFilesDir(null), "rkb/videos");
		dir.mkdirs();
		for (int i = 1; i <= 2; i++) {
			db.insertNotification("" + i, "video", "Video " + i, "http://host/video_" + i + ".json", "1");
			db.updateNotificationObjectDownloadTime("" + i, "video");
			db.insertVideo("" + i, "Video " + i, "new");
			db.updateVideo("Video " + i, "http://host/v" + i + ".mp4", "" + i, "", "");
			File file = new File(dir, "v" + i + ".mp4");
			file.createNewFile();
			// The third argument records the file's full path as the video's store path, which is
			// the path the activity is expected to play.
			db.updateVideoDownload("" + i, "1", file.getPath());
		}
		// video 1, on the item pager's second page, is tapped
		Intent tapped = Pages.tap("video", "1", R.id.videoTitle);
		VideoPlayActivity activity = Pages.start(VideoPlayActivity.class, tapped);
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
		assertEquals(new File(dir, "v1.mp4").getPath(), video.getVideoPath());
		// START means playback was begun, not just that a path was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		// Video 1 sits at pager position "1", and back returns to that page.
		assertEquals("1", back.getStringExtra("position"));
		assertEquals("video", back.getStringExtra("type"));
	}

	@Test
	public void backOpensTheVideoListWhenNotFromThePager() {
		// Only a file name is given, with none of the pager extras, so back is expected to lead to
		// the main screen.
		Intent intent = new Intent(app(), VideoPlayActivity.class).putExtra("video_filename", "v1.mp4");
		VideoPlayActivity activity = Pages.start(VideoPlayActivity.class, intent);
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("video", back.getStringExtra("NotificationMessage"));
		assertTrue(activity.isFinishing());
	}
}
