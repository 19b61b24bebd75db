/*
 * Helpers shared by the Robolectric tests. freshApp resets the SQLiteController singleton, points
 * its database at the app's own folder and drops the LocalBroadcastManager singleton, so each test
 * starts empty. startBackend runs Backend on the port named in the app's login URL, and dataUrl
 * builds URLs for its data folder. push, textObject, mediaObject and eventObject write JSON in the
 * shapes the app reads. receivePush, runStartedServices and waitFor then carry a push through
 * GCMIntentService, the download services and the main looper.
 */
package com.fenmelio.rkb.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.gcm.GCMIntentService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * What the tests share: the backend stand-in, an empty database, pushes and the objects they
 * point at, and waiting for the app's AsyncTasks.
 */
public class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts from an empty database in the app's own folder on this machine (the controller's
	 * default path, /data/data/..., is a device's and does not exist here), and from a new
	 * LocalBroadcastManager: its singleton outlives a test, and the receivers of the screens left
	 * open there would get this test's broadcasts.
	 */
	public static void freshApp() {
		// The old instance is closed before it is dropped so its open handle on the previous file
		// is released. DB_NAME is set before any later getInstance creates the new one.
		if (SQLiteController.sInstance != null)
			SQLiteController.sInstance.close();
		SQLiteController.sInstance = null;
		SQLiteController.DB_NAME = app().getDatabasePath("rkb.db").getPath();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** bindService reaches DownloadService's own binder, as on a device (Robolectric hands a null one). */
	public static void bindDownloadService() {
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(null));
	}

	/** The port that the app's server URLs name. */
	public static int port() throws IOException {
		// Taking the port from the login URL string puts the backend where the app's requests
		// already go.
		return new URL(app().getString(R.string.loginURL)).getPort();
	}

	/** The backend stand-in on that port, serving the objects of dataDir. */
	public static Backend startBackend(File dataDir) throws IOException {
		return new Backend(port(), dataDir, "1");
	}

	/** Where the stand-in serves a file of its data folder. */
	public static String dataUrl(String fileName) throws IOException {
		// The same port serves the data files, so fetched objects and attachments reach the
		// backend too.
		return "http://localhost:" + port() + "/data/" + fileName;
	}

	/**
	 * Runs the main looper until the condition holds: AsyncTasks work on real threads and their
	 * results arrive on the main looper.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds and checks every 20 ms. The final assert tests the condition
		// once more, so a result that arrives at the deadline still passes.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** A signed-in user, stored the way LoginActivity stores one. */
	public static void signIn(String email, String password, String name) {
		SessionManager session = new SessionManager(app());
		session.createEmailSession(email, password);
		session.createNameSession(name);
		session.createLangSession("English");
		// The welcome preference set to Util.SuccessfulLogin records that login has already
		// succeeded.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("welcome", Util.SuccessfulLogin).commit();
	}

	/** A push as the server sends it in the "note" extra. */
	public static String push(String type, String id, String version, String action, String title, String objectUrl) throws JSONException {
		// Id, version and action sit under non_interaction_attributes.non_display_attributes. The
		// title is under display_attributes, and the object's URL is the submit_url of
		// interaction_attributes.
		return new JSONObject().put("type", type)
				.put("non_interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("id", id).put("version", version).put("action", action))
						.put("display_attributes", new JSONObject().put("title", title)))
				.put("interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("submit_url", objectUrl)))
				.toString();
	}

	/** Delivers a RECEIVE broadcast as GCM does and runs the service GcmBroadcastReceiver starts. */
	public static void receivePush(String note) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.fenmelio.rkb");
		intent.putExtra("note", note);
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast must have started GCMIntentService. Its intent is then handled on this
		// thread, so the push is stored before this method returns.
		Intent started = shadowOf(app()).getNextStartedService();
		assertTrue(started.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();
	}

	/** Runs the DownloadService and RetryService starts that the app recorded, in order. */
	public static void runStartedServices() {
		Intent started;
		// Starts that services make while running join the queue and are run in the same loop.
		// Starts of any other service are taken off the queue without being run.
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(DownloadService.class.getName()))
				Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
			else if (started.getComponent().getClassName().equals(RetryService.class.getName()))
				Robolectric.buildIntentService(RetryService.class, started).handleIntent();
		}
	}

	static void write(File dataDir, String fileName, JSONObject object) throws IOException {
		Files.write(new File(dataDir, fileName).toPath(), object.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A message, soham or mala object, saved as <type>_<id>.json. */
	public static void textObject(File dataDir, String type, String id, String title, String body) throws IOException, JSONException {
		// The body is read from display_attributes. These objects carry no attachment or
		// interactions.
		write(dataDir, type + "_" + id + ".json", new JSONObject().put("type", type)
				.put("non_interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("id", id))
						.put("display_attributes", new JSONObject().put("title", title).put("body", body))));
	}

	/** An audio, image or video object and its attachment, saved as <type>_<id>.json. */
	public static void mediaObject(File dataDir, String type, String id, String title, String desc, String keyword, String fileName, byte[] content) throws IOException, JSONException {
		Files.write(new File(dataDir, fileName).toPath(), content);
		// The attachment file is written first, and attachment_url points at where the backend
		// serves it, beside the description and keyword.
		write(dataDir, type + "_" + id + ".json", new JSONObject().put("type", type)
				.put("non_interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("id", id).put("keyword", keyword).put("attachment_url", dataUrl(fileName)))
						.put("display_attributes", new JSONObject().put("title", title).put("desc", desc))));
	}

	/**
	 * An event object, saved as event_<id>.json; its answers post to the stand-in's event_response
	 * with the pull attributes {event_id, response}.
	 */
	public static void eventObject(File dataDir, String id, String name, String dateTime, String desc, String venue) throws IOException, JSONException {
		JSONObject interactions = new JSONObject();
		for (String answer : new String[] { "yes", "maybe", "no" }) {
			// Each answer gets its tag name, the pull attributes sent with it and its button
			// label: Join for yes, Decline for no, Maybe otherwise.
			interactions.put(answer, new JSONObject()
					.put("non_display_attributes", new JSONObject().put("tag_name", answer)
							.put("pull_attributes", new JSONObject().put("event_id", id).put("response", answer)))
					.put("display_attributes", new JSONObject().put("interaction_name", answer.equals("yes") ? "Join" : answer.equals("no") ? "Decline" : "Maybe")));
		}
		write(dataDir, "event_" + id + ".json", new JSONObject().put("type", "event")
				.put("non_interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("id", id))
						.put("display_attributes", new JSONObject().put("name", name).put("date_time", dateTime).put("description", desc).put("venue", venue)))
				.put("interaction_attributes", new JSONObject()
						.put("non_display_attributes", new JSONObject().put("submit_url", "http://localhost:" + port() + "/event_response"))
						.put("interactions", interactions)));
	}
}
