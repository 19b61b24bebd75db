package com.fenmelio.rkb.push;

import static com.fenmelio.rkb.util.TestSupport.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.fenmelio.rkb.util.DownloadService;
import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** Items stored the way a push stores them, fetched from the backend stand-in. */
public class Items {

	public static SQLiteController db() {
		return SQLiteController.getInstance(app());
	}

	/** Pushes version of an item of type; its object is written first, then fetched. */
	public static void receive(File dir, String type, String id, String version, String title) throws Exception {
		if (type.equals("event"))
			eventObject(dir, id, title, "2030-01-02 10:00:00", "Notes " + version, "Hall");
		else if (Arrays.asList("audio", "image", "video").contains(type))
			mediaObject(dir, type, id, title, "Desc " + version, "", type + id + ".bin", new byte[] { 1 });
		else
			textObject(dir, type, id, title, "Body " + version);
		receivePush(push(type, id, version, "", title, dataUrl(type + "_" + id + ".json")));
		runStartedServices();
		waitFor(() -> !db().notification(id, type).getDownloaded_object_datetime().equals(""));
	}

	/** ContainerActivity's bindService then connects to the service's own binder, as on Android. */
	public static void bindDownloadService() {
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(null));
	}
}
