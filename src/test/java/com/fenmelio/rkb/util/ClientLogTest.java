/*
 * Tests ClientLog.writeLog. The test signs a user in, then puts twelve old log files in the log
 * folder, each named by day. It writes two entries and expects them appended to one file for
 * today, with a header of email, date, name and a blank line. It also expects the folder trimmed
 * to ten files by removing the three oldest names.
 */
package com.fenmelio.rkb.util;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {

	@Test
	public void writeLogAppendsToTodaysFileAndKeepsTenFiles() throws Exception {
		signIn("a@b.example", "password1", "Asha Rao");
		File logs = new File(app().getExternalFilesDir(null), "rkb/logs");
		logs.mkdirs();
		// Twelve files with days 10 to 21 all sort before today's name. Today's file makes 13, so
		// keeping ten removes days 10, 11 and 12.
		for (int day = 10; day < 22; day++)
			new File(logs, "200001" + day + "-log.txt").createNewFile();

		ClientLog.writeLog(app(), "first entry");
		ClientLog.writeLog(app(), "second entry");

		List<String> names = Arrays.asList(logs.list());
		assertEquals(10, names.size());
		for (int day = 10; day < 13; day++)
			assertFalse(names.contains("200001" + day + "-log.txt"));
		// The one file that does not start with the old prefix is the file written today.
		File today = new File(logs, names.stream().filter(n -> !n.startsWith("2000")).findFirst().get());
		assertTrue(today.getName().matches("\\d{8}-log\\.txt"));
		List<String> lines = Files.readAllLines(today.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).matches("Email: a@b\\.example   Date: \\d+-\\d+-\\d{4}"));
		assertEquals("Name: Asha Rao", lines.get(1));
		assertEquals("", lines.get(2));
		// Each entry line is the date, the time, two spaces, then the text. Only the first write
		// adds the header, so the file has five lines.
		assertTrue(lines.get(3).matches("\\d{8} \\d\\d:\\d\\d:\\d\\d  first entry"));
		assertTrue(lines.get(4).endsWith("  second entry"));
		assertEquals(5, lines.size());
	}
}
