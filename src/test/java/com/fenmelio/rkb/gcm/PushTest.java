package com.fenmelio.rkb.gcm;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		backend = startBackend(folder.getRoot());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void messagePushIsStoredNotifiedAndFetched() throws Exception {
		signIn("a@b.example", "password1", "Asha");
		textObject(folder.getRoot(), "message", "7", "Hello", "Body text");
		receivePush(push("message", "7", "1", "", "Hello", dataUrl("message_7.json")));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		runStartedServices();
		SQLiteController db = SQLiteController.getInstance(app());
		waitFor(() -> !db.notification("7", "message").getDownloaded_object_datetime().equals(""));
		assertEquals("Body text", db.message("7").getMessage());
		waitFor(() -> backend.notified.size() == 2);
	}
}
