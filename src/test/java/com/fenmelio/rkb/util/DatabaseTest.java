/*
 * Tests SQLiteController's database. The first test checks that the question and survey tables
 * exist with the columns their insert and update methods fill. The second test builds a version 1
 * database, then a version 2 one, with the old schema and one row per type, and lets getInstance
 * open and upgrade it. It checks that dates end up year-first, that the new notification columns
 * get their defaults, and that each item table gains latest_id set to -1. row runs a query and
 * returns the first column of its first row.
 */
package com.fenmelio.rkb.util;

import static com.fenmelio.rkb.util.TestSupport.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelio.rkb.home.HomeBean;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tables SQLiteController creates, and the upgrade of a version 1 or 2 database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Each type has a notification row and a table of its own, with "<type>_id" as that table's id
	 * column.
	 */
	static final String[] TYPES = { "event", "message", "soham", "mala", "audio", "image", "video" };
	/** The tables of a version 1 or 2 database, as onUpgrade's ALTER and copy statements take them. */
	static final String[] OLD_SCHEMA = {
			"notification (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER, notification_text, notification_desc_text, notification_type, received_datetime, CONSTRAINT unq UNIQUE (notification_id, notification_type))",
			"event (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, name, date_time, desc, venue, url, yes_name, yes_tag, no_name, no_tag, maybe_name, maybe_tag, yes_pull, no_pull, maybe_pull, received_date, updated, user_response)",
			"message (id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, title, message, received_date)",
			"soham (id INTEGER PRIMARY KEY AUTOINCREMENT, soham_id INTEGER, title, soham, received_date)",
			"mala (id INTEGER PRIMARY KEY AUTOINCREMENT, mala_id INTEGER, title, mala, received_date)",
			"audio (id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, title, url, received_date, download_flag, desc, keywords)",
			"image (id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, image_name, image_url, received_datetime, download_flag, desc, keywords)",
			"video (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, video_title, video_url, received_datetime, download_flag, video_storePath, desc, keywords)" };

	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void questionAndSurveyTablesAreCreated() {
		SQLiteController db = SQLiteController.getInstance(app());
		db.insertQuestion("3", "Which?");
		db.updateQuestion("3", "Which?", "http://q.example", "a", "b", "c", "d", "p1", "p2", "p3", "p4");
		db.insertSurvey("4", "Survey", "http://s.example", "Take", "take", "{}");
		// Concatenating the columns checks three of them in a single query: the question text, the
		// second option and the third pull value.
		assertEquals("Which? b p3", row(db, "SELECT question_text || ' ' || option2_text || ' ' || option_3_pull FROM question WHERE question_id = 3"));
		assertEquals("Survey Take", row(db, "SELECT survey_name || ' ' || take_survey_name FROM survey_names WHERE survey_names_id = 4"));
	}

	@Test
	public void version1And2DatabasesAreUpgraded() {
		for (int version = 1; version <= 2; version++) {
			freshApp();
			// Each loop turn starts from a fresh app and removes any database file, so the version
			// 2 database is not built over the upgraded version 1.
			app().deleteDatabase("rkb.db");
			// DB_NAME is a full path set by freshApp, and its folder may not exist yet for a raw
			// open.
			new File(SQLiteController.DB_NAME).getParentFile().mkdirs();
			// version 1 stored dates as day-month-year
			String date = version == 1 ? "'25-12-2014 10:30'" : "'2014-12-25 10:30'";
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(SQLiteController.DB_NAME, null);
			for (String table : OLD_SCHEMA)
				old.execSQL("CREATE TABLE " + table);
			for (String type : TYPES)
				old.execSQL("INSERT INTO notification (notification_id, notification_text, notification_desc_text, notification_type, received_datetime) VALUES (7, 'T', 'D', '" + type + "', " + date + ")");
			old.execSQL("INSERT INTO event (event_id, name, desc, received_date, updated, user_response) VALUES (7, 'T', 'D', " + date + ", '0', 'yes')");
			for (String type : new String[] { "message", "soham", "mala" })
				old.execSQL("INSERT INTO " + type + " VALUES (NULL, 7, 'T', 'D', " + date + ")");
			old.execSQL("INSERT INTO audio VALUES (NULL, 7, 'T', 'http://a.example/a.mp3', " + date + ", '1', 'D', 'k')");
			old.execSQL("INSERT INTO image VALUES (NULL, 7, 'T', 'http://a.example/i.jpg', " + date + ", '1', 'D', 'k')");
			old.execSQL("INSERT INTO video VALUES (NULL, 7, 'T', 'http://a.example/v.mp4', " + date + ", '1', '/v.mp4', 'D', 'k')");
			// Setting the user version makes the next open through SQLiteOpenHelper run onUpgrade
			// from that version.
			old.setVersion(version);
			old.close();

			SQLiteController db = SQLiteController.getInstance(app());
			for (String type : TYPES) {
				HomeBean hb = db.notification("7", type);
				// Version 1's day-first dates and version 2's year-first dates must come out in
				// the same year-first form. The read time is copied from the received time, and
				// the upload flag and version are set to "1".
				assertEquals(type, "2014-12-25 10:30", hb.getReceived_datetime());
				assertEquals(hb.getReceived_datetime(), hb.getRead_datetime());
				assertEquals("1", hb.getRead_upload_flag());
				assertEquals("1", hb.getVersion());
				// Image and video tables name their date column received_datetime, and the other
				// types use received_date.
				String dateColumn = type.equals("image") || type.equals("video") ? "received_datetime" : "received_date";
				assertEquals(version + " " + type, "2014-12-25 10:30 -1", row(db, "SELECT " + dateColumn + " || ' ' || latest_id FROM " + type + " WHERE " + type + "_id = 7"));
			}
			assertEquals("yes", db.event("7").getUser_response());
			assertEquals("D", db.message("7").getMessage());
			assertEquals("/v.mp4", db.video("7").getVideo_storePath());
			// The single audio row survives the table rebuild and is still listed.
			assertEquals(1, db.audioList().size());
		}
	}

	/**
	 * Fails with the query as the message when it returns no row, and closes the cursor in every
	 * case.
	 */
	static String row(SQLiteController db, String query) {
		Cursor c = db.getReadableDatabase().rawQuery(query, null);
		try {
			assertTrue(query, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}
}
