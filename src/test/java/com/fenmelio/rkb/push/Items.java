package com.fenmelio.rkb.push;

import static com.fenmelio.rkb.util.TestSupport.*;

import com.fenmelio.rkb.util.SQLiteController;

import java.io.File;
import java.util.Arrays;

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
}
