/*
 * Tests fetching push objects and downloading attachments against a local Backend that serves
 * files from a temporary folder. setUp signs a user in and records every UPDATE_MAINACTIVITY
 * broadcast that DownloadService sends. Pushes go through GCMIntentService, the service starts
 * they cause are run by runStartedServices, and waitFor idles the main looper until the database
 * or the backend's notified list shows the result. The tests cover the retry button, RetryService
 * run from MainActivity, retrying all attachments, a sticky restart with no intent, and an item
 * deleted while its download runs.
 */
package com.fenmelio.rkb.util;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Fetching content (retry page, RetryService) and downloading attachments. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The rule's folder is the backend's data folder and is removed after each test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	SQLiteController db;
	File data;
	/** The UPDATE_MAINACTIVITY broadcasts DownloadService sent, by their notification_id. */
	List<String> updates = new ArrayList<String>();
	/**
	 * The screen a test opened, torn down after the test so its receivers and bindings do not
	 * reach into later tests.
	 */
	ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		freshApp();
		data = folder.getRoot();
		backend = startBackend(data);
		signIn("a@b.example", "password1", "Asha");
		db = SQLiteController.getInstance(app());
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts sent by DownloadService are kept. The id recorded is the
				// notification_id extra, which the last assertion compares with the notification
				// row's id.
				if ("DownloadService".equals(intent.getStringExtra("activity")))
					updates.add(intent.getStringExtra("notification_id"));
			}
		}, new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY"));
	}

	@After
	public void tearDown() {
		if (screen != null)
			screen.pause().stop().destroy();
		backend.stop();
	}

	@Test
	public void retryPageFetchesWhatFailedToFetch() throws Exception {
		// the object is not served yet: the push's fetch fails and leaves the item unfetched
		receivePush(push("message", "7", "1", "", "Hello", dataUrl("message_7.json")));
		// The broadcasts carry this row id rather than the push id 7.
		String rowId = db.notification("7", "message").getId();
		runStartedServices();
		// A fetch sends two updates, one when it starts and one when it ends, and here it ends
		// without an object.
		waitFor(() -> updates.size() == 2);
		// An empty object download time is what marks the item as still unfetched.
		assertEquals("", db.notification("7", "message").getDownloaded_object_datetime());

		// ContainerActivity binds DownloadService to ask whether the object is being fetched
		bindDownloadService();
		Intent open = new Intent(app(), ContainerActivity.class).putExtra("type", "message").putExtra("position", "0");
		screen = Robolectric.buildActivity(ContainerActivity.class, open).setup();
		shadowOf(app()).clearStartedServices(); // the fetch the page starts when it opens
		// The object is served only now, after the page's own fetch was discarded, so the retry
		// click is what fetches it.
		textObject(data, "message", "7", "Hello", "Body text");
		updates.clear();
		((ContainerActivity) screen.get()).findViewById(R.id.button1).performClick();
		runStartedServices();
		// The backend records an object_downloaded notice when the app reports the stored object.
		waitFor(() -> count("object_downloaded", "7") == 1);
		assertEquals("Body text", db.message("7").getMessage());
		assertEquals("Body text", db.notification("7", "message").getNotification_desc_text());
		assertEquals(Arrays.asList(rowId, rowId), updates); // fetch started, object stored
	}

	@Test
	public void aStickyRestartWithoutAnIntentStartsNothing() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// With a null intent and the retry flag, the service asks to stay sticky and sends no
		// broadcast.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
		assertTrue(updates.isEmpty());
	}

	@Test
	public void retryServiceStartedWithMainActivityFetchesEveryUnfetchedItem() throws Exception {
		textObject(data, "message", "5", "Done", "Body 5");
		receivePush(push("message", "5", "1", "", "Done", dataUrl("message_5.json")));
		runStartedServices();
		waitFor(() -> count("object_downloaded", "5") == 1);
		receivePush(push("soham", "6", "1", "", "S", dataUrl("soham_6.json")));
		// Clearing the started services drops this push's fetch, so the soham item stays unfetched
		// until RetryService runs.
		shadowOf(app()).clearStartedServices(); // these fetches never ran
		receivePush(push("mala", "8", "1", "", "M", dataUrl("mala_8.json")));
		shadowOf(app()).clearStartedServices();
		textObject(data, "soham", "6", "S", "Body 6");
		textObject(data, "mala", "8", "M", "Body 8");

		screen = Robolectric.buildActivity(MainActivity.class).setup();
		Intent retry;
		// Skips the other services MainActivity starts until it reaches RetryService.
		while (!(retry = shadowOf(app()).getNextStartedService()).getComponent().getClassName().equals(RetryService.class.getName()))
			;
		Robolectric.buildIntentService(RetryService.class, retry).handleIntent();
		List<String> urls = new ArrayList<String>();
		for (Intent fetch : shadowOf(app()).getAllStartedServices())
			urls.add(fetch.getStringExtra("object_url"));
		// Only the two unfetched items are requested, mala before soham, the later push first.
		// Message 5 was fetched earlier and is not asked for again.
		assertEquals(Arrays.asList(dataUrl("mala_8.json"), dataUrl("soham_6.json")), urls);
		runStartedServices();
		waitFor(() -> count("object_downloaded", "6") == 1 && count("object_downloaded", "8") == 1);
		assertEquals("Body 6", db.soham("6").getSoham());
		assertEquals("Body 8", db.mala("8").getMala());
	}

	@Test
	public void attachmentRetryAllSavesEveryPendingFile() throws Exception {
		byte[] content = { 4, 5, 6 };
		for (String name : new String[] { "a.mp3", "i.jpg", "v.mp4" })
			Files.write(new File(data, name).toPath(), content);
		for (String type : new String[] { "audio", "image", "video" })
			db.insertNotification("7", type, "T", "", "1");
		db.insertAudio("7", "T", "insert");
		db.updateAudio("T", dataUrl("a.mp3"), "7", "", "");
		db.insertImage("7", "T", "insert");
		db.updateImage("T", dataUrl("i.jpg"), "7", "", "");
		db.insertVideo("7", "T", "insert");
		db.updateVideo("T", dataUrl("v.mp4"), "7", "", "");
		// an audio saved before is not fetched again
		db.insertNotification("9", "audio", "Old", "", "1");
		db.insertAudio("9", "Old", "insert");
		db.updateAudio("Old", dataUrl("old.mp3"), "9", "", "");
		// Audio 9 is already flagged downloaded, so attachmentRetryAll starts three downloads, not
		// four.
		db.updateAudioDownload("9", "1");

		DownloadHelper.attachmentRetryAll(app());
		assertEquals(3, shadowOf(app()).getAllStartedServices().size());
		runStartedServices();
		waitFor(() -> count("attachment_downloaded", "7") == 3);
		File dir = new File(app().getExternalFilesDir(null), "rkb");
		for (String path : new String[] { "audios/a.mp3", "images/i.jpg", "videos/v.mp4" })
			assertArrayEquals(path, content, Files.readAllBytes(new File(dir, path).toPath()));
		assertEquals("1", db.audio("7").getDownload_flag());
		assertEquals("1", db.image("7").getDownload_flag());
		assertEquals("1", db.video("7").getDownload_flag());
		// A video also records where its file was saved, under the videos folder.
		assertEquals(new File(dir, "videos/v.mp4").getPath(), db.video("7").getVideo_storePath());
		assertNotEquals("", db.notification("7", "image").getDownloaded_attachment_datetime());
	}

	@Test
	public void anItemDeletedDuringItsDownloadIsNotReported() throws Exception {
		Files.write(new File(data, "a.mp3").toPath(), new byte[] { 4, 5, 6 });
		db.insertNotification("7", "audio", "T", "", "1");
		db.insertAudio("7", "T", "insert");
		DownloadHelper.attachmentRetry(app(), dataUrl("a.mp3"), "7", "audio");
		runStartedServices();
		// the delete push arrives before the finished download is handled
		db.deleteNotification("7", "audio");
		db.deleteAudio("7");
		waitFor(() -> updates.size() == 2);
		assertEquals(0, count("attachment_downloaded", "7"));
	}

	long count(String state, String id) {
		// The backend's server threads add to this list, so it is read under the list's own lock.
		synchronized (backend.notified) {
			return backend.notified.stream().filter(m -> m.get("state").equals(state) && m.get("id").equals(id)).count();
		}
	}
}
