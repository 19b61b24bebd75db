/*
 * Tests the Settings drawer entry of MainActivity against a signed-in local Backend, and provides
 * the helpers other fragment tests import: openDrawerEntry, toast, dialog and ok. Profile changes
 * are posted and mirrored into SessionManager, and a changed password must be confirmed in a
 * dialog. Notification sound, tone and vibration are checked on the Notification a message push
 * posts, with tones served by the Tones provider registered under the media authority. The
 * remaining links open the About, Contact and License screens or market intents.
 */
package com.fenmelio.rkb.fragment;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenmelio.rkb.AboutUsActivity;
import com.fenmelio.rkb.ContactUs;
import com.fenmelio.rkb.LicenseActivity;
import com.fenmelio.rkb.R;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SettingsFragmentTest.RealTabHost.class, SettingsFragmentTest.RealTabSpec.class })
public class SettingsFragmentTest {
	/**
	 * Android's own TabHost and TabSpec: Robolectric's ShadowTabHost finds the TabWidget only
	 * through an activity, which a fragment's view in onCreateView is not yet attached to.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The profile test must put the backend account under the same key the session is signed in
	// with.
	static final String EMAIL = "a@b.example";
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.getRoot());
		signIn(EMAIL, "password1", "Asha Rao");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** MainActivity with the fragment of a drawer entry (8 Settings, 9 Feedback) shown. */
	static Activity openDrawerEntry(int position) {
		// A new MainActivity on each call, so settings kept in preferences are read again whenever
		// Settings is reopened.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = main.findViewById(R.id.list_slidermenu);
		// The adapter's own view for the row is passed, so the click looks like a tap on that row,
		// with position also used as the row id; idling then lets the main-thread work queued by
		// the click finish before the activity is returned.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The text of the latest Util.showToast toast. */
	static String toast() {
		// Reads the text from the toast's custom_toast_text view, since these toasts carry a
		// custom layout; returns null when no toast has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Clicks the positive button, then idles so any dialog the click opens is the latest one
	// afterwards.
	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileUpdatePostsNameAndConfirmedPassword() {
		// A mutable HashMap copy is stored, because Map.of is immutable and the backend must be
		// able to change the very map the test keeps reading.
		Map<String, String> account = new HashMap<String, String>(Map.of("password", "password1", "name", "Asha Rao", "language", "English"));
		backend.accounts.put(EMAIL, account);
		Activity main = openDrawerEntry(8);
		EditText name = main.findViewById(R.id.editName), password = main.findViewById(R.id.editPassword);
		assertEquals(EMAIL, ((EditText) main.findViewById(R.id.editEmail)).getText().toString());

		name.setText("Asha R");
		main.findViewById(R.id.Submit).performClick();
		waitFor(() -> "Profile Updated Successfully".equals(toast()));
		assertEquals("Asha R", account.get("name"));
		assertEquals("Asha R", new SessionManager(app()).getNameDetails().get("name"));

		// Seven and thirteen characters, just outside the 8 to 12 range.
		for (String tooShortOrLong : new String[] { "passwd1", "password12345" }) {
			password.setText(tooShortOrLong);
			main.findViewById(R.id.Submit).performClick();
			assertEquals("Password length should be 8-12 character", password.getError().toString());
		}

		// a changed password must be typed again: a mismatch restores the stored one
		password.setText("password2");
		main.findViewById(R.id.Submit).performClick();
		assertEquals("Confirm Password", shadowOf(dialog()).getTitle().toString());
		((EditText) shadowOf(dialog()).getView()).setText("password3");
		// The confirm dialog's view is a bare EditText, and password3 differs from the typed
		// password2.
		ok();
		// A mismatch opens a second dialog with the message; after its OK the field shows the
		// stored password again.
		assertEquals("Passwords do not match.", shadowOf(dialog()).getMessage().toString());
		ok();
		assertEquals("password1", password.getText().toString());

		password.setText("password2");
		main.findViewById(R.id.Submit).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("password2");
		ok();
		// The wait is on SessionManager's pass entry, and the backend's copy is checked once it
		// has changed.
		waitFor(() -> "password2".equals(new SessionManager(app()).getEmailDetails().get("pass")));
		assertEquals("password2", account.get("password"));

		// a rotation while the update runs: the new session is kept
		name.setText("Asha K");
		main.findViewById(R.id.Submit).performClick();
		// recreate right after the click: the update must still finish and write the new name into
		// the session.
		main.recreate();
		waitFor(() -> "Asha K".equals(new SessionManager(app()).getNameDetails().get("name")));
	}

	@Test
	public void facebookUserHasNoProfileTab() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("facebookuser", true).commit();
		Activity main = openDrawerEntry(8);
		TabHost tabs = main.findViewById(R.id.tabhost);
		// A Facebook user gets the General tab only.
		assertEquals(1, tabs.getTabWidget().getTabCount());
		assertEquals("General", tabs.getCurrentTabTag());
		// only the chosen tab's content shows, not the Profile content over it
		assertEquals(View.GONE, main.findViewById(R.id.tabProfile).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabGeneral).getVisibility());
	}

	/** The device's notification tones, as MediaStore answers RingtoneManager. */
	public static class Tones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection, and MatrixCursor.addRow throws unless
			// each row has as many values as that projection has columns; only internal-storage
			// queries get tones, and any other path returns an empty cursor.
			MatrixCursor tones = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/internal")) {
				// Row ids 1 and 2; a tone's URI ends in its row id, so choosing Chime stores a URI
				// ending in media/2.
				tones.addRow(new Object[] { 1, "Bell", "Bell", "bell" });
				tones.addRow(new Object[] { 2, "Chime", "Chime", "chime" });
			}
			return tones;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void pushNotificationsFollowSoundToneAndVibration() throws Exception {
		// Registered under the media authority, so MediaStore URIs resolve to Tones.
		Robolectric.setupContentProvider(Tones.class, "media");
		Activity main = openDrawerEntry(8);
		Switch sound = main.findViewById(R.id.switchNotificationSound), vibration = main.findViewById(R.id.switchNotificationVibration);
		TextView tone = main.findViewById(R.id.txtNotificationTone);

		// as first shown: the default tone, and vibration as the switch shows it
		assertTrue(sound.isChecked());
		assertEquals("Default", tone.getText().toString());
		Notification notification = pushed("1");
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
		assertEquals(vibration.isChecked(), notification.vibrate != null);

		sound.setChecked(false);
		vibration.setChecked(false);
		// Turning sound off hides the tone row.
		assertEquals(View.GONE, main.findViewById(R.id.llNotificationSound).getVisibility());
		notification = pushed("2");
		assertNull(notification.sound);
		assertNull(notification.vibrate);

		sound.setChecked(true);
		main.findViewById(R.id.llNotificationSound).performClick();
		// Item 1 picks Chime, as the assert after confirming shows.
		shadowOf(dialog()).clickOnItem(1);
		ok();
		assertEquals("Chime", tone.getText().toString());
		vibration.setChecked(true);
		notification = pushed("3");
		assertEquals(Uri.parse("content://media/internal/audio/media/2"), notification.sound);
		assertNotNull(notification.vibrate);
		// the chosen tone is shown again when Settings reopens
		assertEquals("Chime", ((TextView) openDrawerEntry(8).findViewById(R.id.txtNotificationTone)).getText().toString());
		// a stored tone that is no longer installed is shown as stored
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("notificationtone", "content://media/internal/audio/media/9").commit();
		// A stored URI that matches no installed tone is shown as it is, not replaced with
		// Default.
		assertEquals("content://media/internal/audio/media/9", ((TextView) openDrawerEntry(8).findViewById(R.id.txtNotificationTone)).getText().toString());
	}

	/** The status bar notification of a new message push. */
	static Notification pushed(String id) throws Exception {
		shadowOf(app()).clearStartedServices();
		receivePush(push("message", id, "1", "", "Title " + id, dataUrl("message_" + id + ".json")));
		// Reads the notification under Util.MY_NOTIFICATION_ID; the test relies on each push
		// posting under that id, so the latest one is returned.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Util.MY_NOTIFICATION_ID);
	}

	@Test
	public void aboutContactLicenceAndMarketLinksOpen() {
		Activity main = openDrawerEntry(8);
		int[] views = { R.id.txtAboutUs, R.id.txtContactUs, R.id.txtLicense };
		Class<?>[] screens = { AboutUsActivity.class, ContactUs.class, LicenseActivity.class };
		for (int i = 0; i < views.length; i++) {
			main.findViewById(views[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Resolving the started intent checks that the target activity is declared in the
			// manifest, not only named in the intent.
			assertNotNull(app().getPackageManager().resolveActivity(started, 0));
		}
		// The rate and other-apps links start ACTION_VIEW intents with market URIs; the rate link
		// carries the app's package name.
		main.findViewById(R.id.txtRateus).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fenmelio.rkb", market.getDataString());
		main.findViewById(R.id.txtOtherApps).performClick();
		assertEquals("market://search?q=pub:Sample Publisher Co.", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
