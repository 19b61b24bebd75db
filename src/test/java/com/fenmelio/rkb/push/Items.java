/*
 * Shared helpers for the push test classes. receive stores an item by writing its object and
 * delivering a push, then runs the fetch and waits until it finishes. openPager builds
 * ContainerActivity with the download service bound. settle waits for the AsyncTasks started so
 * far and then for their results on the main thread.
 */
package com.fenmelio.rkb.push;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Items stored the way a push stores them, fetched from the backend stand-in. */
public class Items {

	public static SQLiteController db() {
		return SQLiteController.getInstance(app());
	}

	/** Pushes version of an item of type; its object is written first, then fetched. */
	public static void receive(File dir, String type, String id, String version, String title) throws Exception {
		// The event date and the "Notes" and "Desc" bodies differ from PushTest's; media get a
		// one-byte file named by type and id.
		if (type.equals("event"))
			eventObject(dir, id, title, "2030-01-02 10:00:00", "Notes " + version, "Hall");
		else if (Arrays.asList("audio", "image", "video").contains(type))
			mediaObject(dir, type, id, title, "Desc " + version, "", type + id + ".bin", new byte[] { 1 });
		else
			textObject(dir, type, id, title, "Body " + version);
		receivePush(push(type, id, version, "", title, dataUrl(type + "_" + id + ".json")));
		runStartedServices();
		// Finished once downloaded_object_datetime is no longer ""; if the push stored no
		// notification row, notification returns null and this wait throws.
		waitFor(() -> !db().notification(id, type).getDownloaded_object_datetime().equals(""));
	}

	/** ContainerActivity opened with the intent; its bindService reaches the service's own binder. */
	public static ActivityController<ContainerActivity> openPager(Intent intent) {
		// Binds before the activity is built, so its bindService finds the binder.
		bindDownloadService();
		ActivityController<ContainerActivity> pager = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		// Consuming the start keeps it from being taken for a later service start that a test
		// checks for.
		shadowOf(app()).getNextStartedService(); // the bind, recorded as a start
		return pager;
	}

	/** Waits for the AsyncTasks started so far (they run one after another) and their results. */
	public static void settle() {
		AtomicBoolean behind = new AtomicBoolean();
		// The serial executor runs tasks in submission order, so this marker runs only after every
		// earlier task.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> behind.set(true));
		waitFor(behind::get);
		// onPostExecute results are posted to the main looper, so idling it delivers them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
