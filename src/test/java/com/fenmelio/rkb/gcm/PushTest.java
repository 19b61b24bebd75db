/*
 * Delivers a push of each type through receivePush and checks what follows: the posted
 * notification and its tap intent, the DownloadService start that fetches the item, the rows
 * stored in SQLiteController, and the states the Backend records in notified. Each test uses the
 * same call order. serve writes item 7's object into the served folder, receive delivers the push
 * naming it, and fetched runs the started fetch and waits for the Backend to hear of it. count is
 * how every check reads those reports, so the Backend started in setUp is shared state for the
 * whole test.
 */
package com.fenmelio.rkb.gcm;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.push.audio.AudioBean;
import com.fenmelio.rkb.push.event.EventBean;
import com.fenmelio.rkb.push.image.ImageBean;
import com.fenmelio.rkb.push.mala.MalaBean;
import com.fenmelio.rkb.push.message.MessageBean;
import com.fenmelio.rkb.push.soham.SohamBean;
import com.fenmelio.rkb.push.video.VideoBean;
import com.fenmelio.rkb.util.DownloadService;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Pushes of every type, through GcmBroadcastReceiver and GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The loop order every test follows; deleteRemovesTheItemAndTellsTheServer starts at index 1,
	 * so it skips event.
	 */
	static final List<String> TYPES = Arrays.asList("event", "message", "soham", "mala", "audio", "image", "video");
	/**
	 * Types whose object carries a file, so serve writes one and fetched also waits for its
	 * attachment_downloaded report.
	 */
	static final List<String> MEDIA = Arrays.asList("audio", "image", "video");
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	SQLiteController db;
	File data;

	@Before
	public void setUp() throws Exception {
		freshApp();
		// The Backend serves objects from this folder, which is where serve writes them.
		data = folder.getRoot();
		backend = startBackend(data);
		signIn("a@b.example", "password1", "Asha");
		db = SQLiteController.getInstance(app());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void eachTypeIsStoredNotifiedFetchedAndReported() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (String type : TYPES) {
			serve(type, "1");
			receive(type, "1", "");
			// Every type posts under the same Util.MY_NOTIFICATION_ID, so each pass of the loop
			// reads the tap intent of the push it just sent.
			Intent tap = shadowOf(shadowOf(nm).getNotification(Util.MY_NOTIFICATION_ID).contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals(type, tap.getStringExtra("NotificationMessage"));
			// "7" is the item id that serve and receive always use.
			assertEquals("7", tap.getStringExtra("ID"));
			// peek leaves the start in place, so fetched's runStartedServices can still run it.
			Intent fetch = shadowOf(app()).peekNextStartedService();
			assertEquals(DownloadService.class.getName(), fetch.getComponent().getClassName());
			assertEquals(dataUrl(type + "_7.json"), fetch.getStringExtra("object_url"));
			fetched(type, 1);
			// The type is the assertion message, so a failure names the type it failed on.
			assertEquals(type, 1, count("received", type));
			assertEquals(type, "Body 1", text(current(type)));
		}
	}

	@Test
	public void higherVersionIsStoredAsEditAndSameVersionIsIgnored() throws Exception {
		for (String type : TYPES) {
			serve(type, "1");
			receive(type, "1", "");
			fetched(type, 1);
			serve(type, "2");
			receive(type, "2", "");
			fetched(type, 2);
			// A push with version "2" replaces the stored version of the same id and type.
			assertEquals(type, "2", db.notification("7", type).getVersion());
			assertEquals(type, "Body 2", text(current(type)));
			// The earlier body is kept as the only past entry for item 7.
			List<?> past = past(type);
			assertEquals(type, 1, past.size());
			assertEquals(type, "Body 1", text(past.get(0)));
			// Waits for the second received report first, so it has already been counted before
			// the repeated push is sent.
			waitFor(() -> count("received", type) == 2);
			receive(type, "2", "");
			// Resending version "2" starts no DownloadService, so the same version is neither
			// fetched again nor stored.
			assertNull(type, shadowOf(app()).peekNextStartedService());
		}
	}

	@Test
	public void deleteRemovesTheItemAndTellsTheServer() throws Exception {
		for (String type : TYPES.subList(1, TYPES.size())) {
			serve(type, "1");
			receive(type, "1", "");
			fetched(type, 1);
			// The same id and version with the action "delete" removes both the notification row
			// and the typed row.
			receive(type, "1", "delete");
			assertNull(type, db.notification("7", type));
			assertNull(type, current(type));
			waitFor(() -> count("deleted", type) == 1);
		}
	}

	@Test
	public void nothingIsStoredBeforeLogin() throws Exception {
		// With welcome set to Util.EmailVarification, the assertions below show that a push is
		// neither stored, fetched nor notified.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("welcome", Util.EmailVarification).commit();
		serve("message", "1");
		receive("message", "1", "");
		assertNull(db.notification("7", "message"));
		assertNull(db.message("7"));
		assertNull(shadowOf(app()).peekNextStartedService());
		assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// after login the same push is taken, and it is the only one the server heard of
		signIn("a@b.example", "password1", "Asha");
		receive("message", "1", "");
		waitFor(() -> count("received", "message") == 1);
		// One report in all shows that the push received before login reported nothing.
		assertEquals(1, backend.notified.size());
	}

	@Test
	public void aMessageWithoutANoteStoresNothing() {
		// A null note stores nothing, so the home list, ordered by receivedTime, stays empty.
		receivePush(null);
		assertTrue(db.notificationList("home", "receivedTime").isEmpty());
	}

	/** Serves version v of item 7 of a type at the URL its push names. */
	void serve(String type, String v) throws Exception {
		// Event takes a title of "Event v" and a fixed date; the other types take "Title v". Every
		// type gets "Body v" as its body, which text reads back, and media also get a two-byte
		// file named by type and version.
		if (type.equals("event"))
			eventObject(data, "7", "Event " + v, "2030-01-01 10:00", "Body " + v, "Hall");
		else if (MEDIA.contains(type))
			mediaObject(data, type, "7", "Title " + v, "Body " + v, "", type + v + ".bin", new byte[] { 1, 2 });
		else
			textObject(data, type, "7", "Title " + v, "Body " + v);
	}

	void receive(String type, String version, String action) throws Exception {
		// The push names the same data URL that serve wrote to; action "" is an ordinary push and
		// "delete" removes the item.
		receivePush(push(type, "7", version, action, "Title " + version, dataUrl(type + "_7.json")));
	}

	/** Runs the fetches started and waits until the server heard of the n-th fetch (and file). */
	void fetched(String type, int n) {
		// n is a running total, because notified keeps every report across the loop; the edit
		// test's second fetch of a type waits for 2.
		runStartedServices();
		waitFor(() -> count("object_downloaded", type) == n
				&& (!MEDIA.contains(type) || count("attachment_downloaded", type) == n));
	}

	long count(String state, String type) {
		// Locks the list while streaming it, so the count reads the list as one whole.
		synchronized (backend.notified) {
			return backend.notified.stream().filter(m -> m.get("state").equals(state)
					&& m.get("id").equals("7") && m.get("type").equals(type)).count();
		}
	}

	Object current(String type) {
		switch (type) {
		case "event": return db.event("7");
		case "message": return db.message("7");
		case "soham": return db.soham("7");
		case "mala": return db.mala("7");
		case "audio": return db.audio("7");
		case "image": return db.image("7");
		// Video, and any other type, falls through to the default.
		default: return db.video("7");
		}
	}

	List<?> past(String type) {
		switch (type) {
		case "event": return db.pastEventList("7");
		case "message": return db.pastMessageList("7");
		case "soham": return db.pastSohamList("7");
		case "mala": return db.pastMalaList("7");
		case "audio": return db.pastAudioList("7");
		case "image": return db.pastImageList("7");
		default: return db.pastVideoList("7");
		}
	}

	/** The fetched body or description of a stored item. */
	static String text(Object bean) {
		if (bean instanceof EventBean) return ((EventBean) bean).getDesc();
		if (bean instanceof MessageBean) return ((MessageBean) bean).getMessage();
		if (bean instanceof SohamBean) return ((SohamBean) bean).getSoham();
		if (bean instanceof MalaBean) return ((MalaBean) bean).getMala();
		if (bean instanceof AudioBean) return ((AudioBean) bean).getDesc();
		if (bean instanceof ImageBean) return ((ImageBean) bean).getDesc();
		// Any bean that is none of the first six is cast to VideoBean.
		return ((VideoBean) bean).getDesc();
	}
}
