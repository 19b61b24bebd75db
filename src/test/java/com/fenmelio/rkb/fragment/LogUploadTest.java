/*
 * Tests the upload of client logs from Settings to an Apache FtpServer that accepts Util.userName
 * and Util.password, with a home folder inside the temporary folder. setUp writes one entry
 * through ClientLog plus an older log file, so each upload must carry exactly two files, compared
 * byte for byte. The remote folder is named by the email, or for a Facebook user by the email and
 * the name joined with underscores. The tab shadows are registered because the drawer entry shows
 * the Settings fragment.
 */
package com.fenmelio.rkb.fragment;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The Settings screen's upload of the client logs to a real FTP server on port 21. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SettingsFragmentTest.RealTabHost.class, SettingsFragmentTest.RealTabSpec.class })
public class LogUploadTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Backend backend;
	FtpServer ftp;
	File home, logs;

	@Before
	public void setUp() throws Exception {
		freshApp();
		backend = startBackend(folder.newFolder("data"));
		// The FTP user's root; uploads must land under its public_html/rkb/logs.
		home = folder.newFolder("home");
		// the web site's folder the logs folder goes in
		new File(home, "public_html/rkb").mkdirs();
		FtpServerFactory server = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		server.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(Util.userName);
		user.setPassword(Util.password);
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the app create folders and store files; without it the FTP server
		// refuses writes.
		user.setAuthorities(List.of(new WritePermission()));
		server.getUserManager().save(user);
		ftp = server.createServer();
		ftp.start();
		signIn("a@b.example", "password1", "Asha Rao");
		ClientLog.writeLog(app(), "first entry");
		logs = new File(app().getExternalFilesDir(null), "rkb/logs");
		// A second, older log file, so the upload must send more than the file ClientLog just
		// wrote.
		Files.write(new File(logs, "20000110-log.txt").toPath(), "an older day".getBytes());
	}

	@After
	public void tearDown() {
		ftp.stop();
		backend.stop();
	}

	void assertUploadedTo(String folderName) throws Exception {
		File[] local = logs.listFiles();
		// Two local files are expected, the one ClientLog wrote and the older one, and each must
		// exist in the remote folder with identical bytes.
		assertEquals(2, local.length);
		for (File log : local)
			assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(new File(home, "public_html/rkb/logs/" + folderName + "/" + log.getName()).toPath()));
	}

	@Test
	public void uploadSendsTheLogsIntoTheUsersFolder() throws Exception {
		Activity main = SettingsFragmentTest.openDrawerEntry(8);
		main.findViewById(R.id.txtUploadClientLog).performClick();
		waitFor(() -> "Clientlog Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertUploadedTo("a@b.example");

		// a Facebook user's folder also names the user
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("facebookuser", true).commit();
		// The toast is reset so the second wait cannot pass on the first upload's toast.
		ShadowToast.reset();
		main.findViewById(R.id.txtUploadClientLog).performClick();
		waitFor(() -> "Clientlog Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The signed-in name's space becomes an underscore in the folder name.
		assertUploadedTo("a@b.example_Asha_Rao");
	}

	@Test
	public void uploadWithTheServerDownShowsTheError() {
		// With the server stopped before the click, the connection fails and no success toast may
		// appear.
		ftp.stop();
		SettingsFragmentTest.openDrawerEntry(8).findViewById(R.id.txtUploadClientLog).performClick();
		waitFor(() -> SettingsFragmentTest.dialog() != null && "Some error occurred while uploading logs. Please try again later!"
				.equals(String.valueOf(org.robolectric.Shadows.shadowOf(SettingsFragmentTest.dialog()).getMessage())));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
