/*
 * Keeps the app's local SQLite store for pushed content and for the notification feed built from
 * it, through one shared helper instance. Each content kind (event, message, soham, mala, audio,
 * image, video) is first inserted with only a title and empty fields, and a later update call
 * fills in the body or links. Each row is one version of an object: a latest_id of '-1' marks the
 * current version, and an "edit" insert retires the older current row by pointing it at the new
 * row's id. The notification table tracks each item through received, object-downloaded,
 * attachment-downloaded and read stages, with a time, timezone and upload flag for each. Methods
 * call getWritableDatabase each time, and the first such call runs onCreate or onUpgrade, so the
 * schema is ready before any query runs.
 */
package com.fenmelio.rkb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.push.audio.AudioBean;
import com.fenmelio.rkb.push.event.EventBean;
import com.fenmelio.rkb.push.image.ImageBean;
import com.fenmelio.rkb.push.mala.MalaBean;
import com.fenmelio.rkb.push.message.MessageBean;
import com.fenmelio.rkb.push.soham.SohamBean;
import com.fenmelio.rkb.push.video.VideoBean;

import java.util.ArrayList;
import java.util.Calendar;

public class SQLiteController extends SQLiteOpenHelper
{
	private Context myContext;
	/**
	 * All these constants resolve to the same column name: the local autoincrement primary key of
	 * each table. The server-side identifier lives in a separate column such as event_id or
	 * notification_id.
	 */
	static final String notification_id = "id";
	static final String event_id = "id";
	static final String message_id = "id";
	static final String soham_id = "id";
	static final String mala_id = "id";
	static final String audio_id = "id";
	static final String image_id = "id";
	static final String video_id = "id";
	static final String question_id = "id";
	static final String survey_names_id = "id";
	static final String survey_questions_id = "id";
	static final String survey_answers_id = "id";
	/**
	 * An absolute path is passed to SQLiteOpenHelper as the database name, so the helper opens
	 * this exact file and ignores the context's default database directory.
	 */
	public static String DB_NAME = "/data/data/com.fenmelio.rkb/databases/rkb.db";
	/**
	 * onUpgrade handles starting versions 1 and 2, and a fresh install gets version 3 straight
	 * from onCreate. Raising this number needs a matching branch in onUpgrade.
	 */
	public static int CURRENT_DB_VERSION = 3;
	/**
	 * Holds the one helper that getInstance hands out, so every caller shares one helper and its
	 * cached database connection.
	 */
	protected static SQLiteController sInstance = null;
	/**
	 * These sizes are only pasted into the CREATE TABLE text. SQLite does not enforce VARCHAR
	 * lengths, so longer strings are still stored whole.
	 */
	String varcharMax = "3000";
	String varcharMin = "256";
	
	/**
	 * These names are used in the built SQL. The delete calls and insertOrThrow spell the same
	 * names as literals, so renaming a constant alone would leave those calls pointing at the old
	 * table.
	 */
	public static final String table_event = "event";
	public static final String table_message = "message";
	public static final String table_soham = "soham";
	public static final String table_mala = "mala";
	public static final String table_audio = "audio";
	public static final String table_image = "image";
	public static final String table_video = "video";
	public static final String table_notification = "notification";
	public static final String table_question = "question";
	public static final String table_survey_names = "survey_names";
	public static final String table_survey_questions = "survey_questions";
	public static final String table_survey_answers = "survey_answers";

	/**
	 * Passes DB_NAME and CURRENT_DB_VERSION to SQLiteOpenHelper. The database file is not opened
	 * here but on the first getWritableDatabase call.
	 */
	public SQLiteController(Context context) {
		super(context, DB_NAME, null, CURRENT_DB_VERSION);
		myContext = context;
	}

	/**
	 * Creates the helper lazily on first use and keeps the application context rather than the
	 * caller's context, so a short-lived caller such as an activity is not held by the static
	 * field.
	 */
	public static SQLiteController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SQLiteController(context.getApplicationContext());
		}
		return sInstance;
	}


	/**
	 * Runs only when the database file does not exist yet, and builds the version-3 schema
	 * directly. Any column added here must also be added by onUpgrade, or upgraded databases will
	 * differ from fresh ones.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Events carry three reply choices (yes, no, maybe), each with a display name, a tag and a
		// pull value. getResponsePull reads the pull values, and user_response stores the chosen
		// reply.
		String create_event_table = "CREATE TABLE "+ table_event +"("+event_id+" INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER , name VARCHAR("+ varcharMin +"),date_time datetime, desc VARCHAR("+varcharMax +"),	venue VARCHAR("+varcharMin +"),	url VARCHAR("+ varcharMin +")," +
				"yes_name VARCHAR("+ varcharMin +"),	yes_tag VARCHAR("+ varcharMin +"),no_name VARCHAR("+ varcharMin +"),no_tag VARCHAR("+ varcharMin +"),maybe_name VARCHAR("+ varcharMin +"),maybe_tag VARCHAR("+ varcharMin +"),yes_pull VARCHAR("+ varcharMax +")," +
				"no_pull VARCHAR("+ varcharMax +"),	maybe_pull VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"),updated VARCHAR("+ varcharMin +"),	user_response VARCHAR("+ varcharMin +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_event_table);
		
		// Message, soham and mala tables share one shape: local id, server id, title, body text,
		// received date and the latest_id version marker.
		String create_message_table = "CREATE TABLE "+ table_message +"("+message_id+" INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER , title VARCHAR("+ varcharMin +"),message VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_message_table);
		
		String create_soham_table = "CREATE TABLE "+ table_soham +"("+soham_id+" INTEGER PRIMARY KEY AUTOINCREMENT, soham_id INTEGER , title VARCHAR("+ varcharMin +"),soham VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_soham_table);
		
		String create_mala_table = "CREATE TABLE "+ table_mala +"("+mala_id+" INTEGER PRIMARY KEY AUTOINCREMENT, mala_id INTEGER , title VARCHAR("+ varcharMin +"),mala VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_mala_table);
		
		// Audio rows add url, download_flag, desc and keywords to the shared shape. insertAudio
		// starts download_flag at '0' and updateAudioDownload changes it.
		String create_audio_table = "CREATE TABLE "+ table_audio +"("+audio_id+" INTEGER PRIMARY KEY AUTOINCREMENT,audio_id INTEGER ,title VARCHAR("+ varcharMin +"),url VARCHAR("+ varcharMin +"),received_date VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +")," +
				"desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_audio_table);
		
		String create_image_table = "CREATE TABLE "+ table_image +"("+image_id+" INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER ,image_name VARCHAR("+ varcharMin +"),image_url VARCHAR("+ varcharMin +")," +
				"received_datetime VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +"),desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_image_table);
		
		// Video rows also hold video_storePath, which updateVideoDownload fills in together with
		// the download flag.
		String create_video_table = "CREATE TABLE "+ table_video +"("+video_id+" INTEGER PRIMARY KEY AUTOINCREMENT,video_id INTEGER ,video_title VARCHAR("+ varcharMin +"),video_url VARCHAR("+ varcharMin +")," +
				"received_datetime VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +"), video_storePath VARCHAR(" + varcharMin +"),desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"),latest_id VARCHAR("+ varcharMin +"));";
		db.execSQL(create_video_table);
		
		// For each of the four stages (received, object downloaded, attachment downloaded, read)
		// the row keeps a datetime, a timezone and an upload flag. The UNIQUE pair allows at most
		// one row per (notification_id, notification_type), and insertNotification depends on this
		// to detect duplicates.
		String create_notification_table = "CREATE TABLE "+ table_notification +"("+notification_id+" INTEGER PRIMARY KEY AUTOINCREMENT,notification_id INTEGER," +
				"notification_text VARCHAR("+ varcharMin +"),notification_desc_text VARCHAR("+ varcharMax +"),notification_type VARCHAR("+ varcharMin +"),received_datetime VARCHAR("+ varcharMin +"),"+
				"downloaded_object_datetime VARCHAR("+ varcharMin +"),downloaded_attachment_datetime VARCHAR("+ varcharMin +"),read_datetime VARCHAR("+ varcharMin +"),"+
				"received_upload_flag VARCHAR("+ varcharMin +"),downloaded_object_upload_flag VARCHAR("+ varcharMin +"),downloaded_attachment_upload_flag VARCHAR("+ varcharMin +"),read_upload_flag VARCHAR("+ varcharMin +"),"+
				"received_timezone VARCHAR("+ varcharMin +"),downloaded_object_timezone VARCHAR("+ varcharMin +"),downloaded_attachment_timezone VARCHAR("+ varcharMin +"),read_timezone VARCHAR("+ varcharMin +"),"+
				"object_url VARCHAR("+ varcharMin +"),version VARCHAR("+ varcharMin +"),"+
				"CONSTRAINT unq UNIQUE (notification_id, notification_type));";
		db.execSQL(create_notification_table);

		// Questions have no latest_id column, so updateQuestion rewrites every row with the given
		// question_id instead of keeping older versions.
		String create_question_table = "CREATE TABLE "+ table_question +"("+question_id+" INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER, question_text VARCHAR("+ varcharMax +"),submit_url VARCHAR("+ varcharMin +")," +
				"option1_text VARCHAR("+ varcharMin +"),option2_text VARCHAR("+ varcharMin +"),option3_text VARCHAR("+ varcharMin +"),option4_text VARCHAR("+ varcharMin +")," +
				"option_1_pull VARCHAR("+ varcharMax +"),option_2_pull VARCHAR("+ varcharMax +"),option_3_pull VARCHAR("+ varcharMax +"),option_4_pull VARCHAR("+ varcharMax +")," +
				"option1_desc VARCHAR("+ varcharMax +"),option2_desc VARCHAR("+ varcharMax +"),option3_desc VARCHAR("+ varcharMax +"),option4_desc VARCHAR("+ varcharMax +")," +
				"correct_option VARCHAR("+ varcharMin +"),received_datetime VARCHAR("+ varcharMin +"),user_response VARCHAR("+ varcharMin +"));";
		db.execSQL(create_question_table);

		// Survey rows are only inserted by insertSurvey. The take_survey_* columns mirror the
		// event reply columns: a name, a tag and a pull value.
		String create_survey_names_table = "CREATE TABLE "+ table_survey_names +"("+survey_names_id+" INTEGER PRIMARY KEY AUTOINCREMENT, survey_names_id INTEGER, survey_name VARCHAR("+ varcharMin +"),survey_url VARCHAR("+ varcharMin +")," +
				"take_survey_name VARCHAR("+ varcharMin +"),take_survey_tag VARCHAR("+ varcharMin +"),take_survey_pull VARCHAR("+ varcharMax +"),received_datetime VARCHAR("+ varcharMin +"),user_response VARCHAR("+ varcharMin +"));";
		db.execSQL(create_survey_names_table);

	}
	
	/**
	 * Returns true only when the matching notification's description text is non-empty. If no row
	 * matches, the default "" is kept and the result is false.
	 */
	public boolean checkNotificationDescription(final String notif_id, String type)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// notif_id is placed in the SQL without quotes, so it is compared as a number. The type is
		// quoted as text.
		String query = "SELECT notification_desc_text from "+table_notification+" WHERE notification_id="+notif_id+" AND notification_type='"+type+"';";
		Cursor c = db.rawQuery(query, null);
		String notif_desc = "";
		// Any matching row overwrites notif_desc. Because of the UNIQUE pair there is at most one
		// row here.
		while (c.moveToNext()) {
			notif_desc = c.getString(0);
		}
		c.close();
		if(!notif_desc.isEmpty())
			return true;
		else 
			return false;
	}
	
	/**
	 * Re-arms a notification as newly received. It clears the download and read times and their
	 * timezones, resets all four upload flags to '0', and stamps the current time and timezone as
	 * received. It also replaces the title and description.
	 */
	public void updateNotification(final String notification_id, String notification_type, String notification_text ,String notification_desc_text)
	{
		Calendar calDate = Calendar.getInstance();
		String query;
		SQLiteDatabase db = this.getWritableDatabase();
		// Text fields go through DatabaseUtils.sqlEscapeString, which adds the surrounding quotes
		// and doubles any inner quotes. The id, type and datetime values are wrapped in literal
		// quotes here instead.
		query = "UPDATE "+table_notification+" SET read_timezone='', downloaded_attachment_timezone='', downloaded_object_timezone=''," +
				" read_upload_flag='0', downloaded_attachment_upload_flag='0', downloaded_object_upload_flag='0', received_upload_flag='0',"
				+ " downloaded_attachment_datetime='', read_datetime='', downloaded_object_datetime='', received_timezone='"+Util.getTimeZone()+"'," +
				" received_datetime = '"+getDateTime(calDate)+"' "
				
				+ ",notification_text = "+ DatabaseUtils.sqlEscapeString(notification_text)
				+ " ,notification_desc_text = "+ DatabaseUtils.sqlEscapeString(notification_desc_text)
				+" WHERE notification_id = '"+notification_id+"' and notification_type = '"+notification_type+"';";
		
		db.execSQL(query);
	}
	
	/**
	 * Resets the same tracking fields as the four-argument overload, but leaves received_datetime
	 * and received_timezone unchanged. It also always clears the description and stores the new
	 * object_url.
	 */
	public void updateNotification(final String notification_id, String notification_type, String notification_text ,String notification_desc_text ,String object_url)
	{
		Calendar calDate = Calendar.getInstance();
		String query;
		SQLiteDatabase db = this.getWritableDatabase();
		query = "UPDATE "+table_notification+" SET read_timezone='', downloaded_attachment_timezone='', downloaded_object_timezone=''," +
				" read_upload_flag='0', downloaded_attachment_upload_flag='0', downloaded_object_upload_flag='0', received_upload_flag='0',"
				+ " downloaded_attachment_datetime='', read_datetime='', downloaded_object_datetime='' "
				
				+ ",notification_text = "+ DatabaseUtils.sqlEscapeString(notification_text)
				+ " ,notification_desc_text = ''"
				+" ,object_url='"+object_url+"' "
				+" WHERE notification_id = '"+notification_id+"' and notification_type = '"+notification_type+"';";
		
		db.execSQL(query);
	}
	
	/**
	 * Stamps the object-download stage with the current time and device timezone. Its upload flag
	 * is not changed here; updateNotificationUploadFlag sets it separately.
	 */
	public void updateNotificationObjectDownloadTime(final String object_id, final String type){
		Calendar calDate = Calendar.getInstance();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_notification+" SET downloaded_object_datetime = '"+getDateTime(calDate)+"', downloaded_object_timezone = '"+Util.getTimeZone()+"' WHERE "
				+ "notification_id = '"+object_id+"' and notification_type = '"+type+"';";
		db.execSQL(query);
	}
	
	/**
	 * Same as the object-download stamp, but for the attachment stage columns.
	 */
	public void updateNotificationAttachmentDownloadTime(final String object_id, final String type){
		Calendar calDate = Calendar.getInstance();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_notification+" SET downloaded_attachment_datetime = '"+getDateTime(calDate)+"', "
				+ "downloaded_attachment_timezone = '"+Util.getTimeZone()+"' WHERE "
				+ "notification_id = '"+object_id+"' and notification_type = '"+type+"';";
		db.execSQL(query);
	}
	
	/**
	 * Counts rows of one type whose read_datetime is the empty string and returns the count as
	 * text. insertNotification and the update methods write '' rather than NULL, so rows from
	 * those paths are counted until updateNotificationReadTime fills the time.
	 */
	public String unreadNotificationCount(String type){
		String query = "SELECT id from "+table_notification+" where notification_type='"+type+"' AND read_datetime='';";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		int cnt = cursor.getCount();
		cursor.close();
		
		return String.valueOf(cnt);
	}
	
	/**
	 * Marks the read stage with the current time and timezone. After this the row no longer counts
	 * in unreadNotificationCount.
	 */
	public void updateNotificationReadTime(final String object_id, final String type){
		Calendar calDate = Calendar.getInstance();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_notification+" SET read_datetime = '"+getDateTime(calDate)+"', read_timezone = '"+Util.getTimeZone()+"' WHERE "
				+ "notification_id = '"+object_id+"' and notification_type = '"+type+"';";
		db.execSQL(query);
	}
	
	/**
	 * type names the stage whose upload flag becomes '1', and object_type is the notification_type
	 * used to find the row. For example, ("42", "read", "event") sets read_upload_flag on the
	 * event notification with id 42.
	 */
	public void updateNotificationUploadFlag(final String object_id, final String type, final String object_type){
		String query = "";
		SQLiteDatabase db = this.getWritableDatabase();
		if(type.equals("received")){
			query = "UPDATE "+table_notification+" SET received_upload_flag = '1' WHERE "
					+ "notification_id = '"+object_id+"' and notification_type = '"+object_type+"';";
		}
		else if(type.equals("object_downloaded")){
			query = "UPDATE "+table_notification+" SET downloaded_object_upload_flag = '1' WHERE "
					+ "notification_id = '"+object_id+"' and notification_type = '"+object_type+"';";
		}
		else if(type.equals("attachment_downloaded")){
			query = "UPDATE "+table_notification+" SET downloaded_attachment_upload_flag = '1' WHERE "
					+ "notification_id = '"+object_id+"' and notification_type = '"+object_type+"';";
		}
		else if(type.equals("read")){
			query = "UPDATE "+table_notification+" SET read_upload_flag = '1' WHERE "
					+ "notification_id = '"+object_id+"' and notification_type = '"+object_type+"';";
		}
		else if(type.equals("deleted")){
			// A "deleted" stage has no column of its own, so the method returns before running any
			// SQL.
			return;
		}
		db.execSQL(query);
	}
	
	/**
	 * Only the description changes. The tracking fields and times stay as they are, unlike the
	 * updateNotification overloads.
	 */
	public void updateNotificationDescription(final String notif_id, final String desc, final String notif_type) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_notification+" SET notification_desc_text="+DatabaseUtils.sqlEscapeString(desc)+" WHERE notification_id='"+notif_id+"' AND notification_type='"+notif_type+"';";
		db.execSQL(query);
	}
	
	/**
	 * Looks a notification up by its (id, type) pair and returns null when nothing matches. Column
	 * values are read by name, so the HomeBean argument order depends on this list and not on the
	 * table's column order.
	 */
	public HomeBean notification(String object_id, String type) {
		String query = "SELECT * FROM "+table_notification+" WHERE notification_id = '"+object_id+"' and notification_type = '"+type+"';";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		HomeBean bean = null;
		// The do-while loop builds a bean for each row and keeps the last one. With the UNIQUE
		// pair there is at most one row.
		if (c.moveToFirst()) {
			do {
				bean = new HomeBean(
								c.getString(c.getColumnIndex("id")),
								c.getString(c.getColumnIndex("notification_id")),
								c.getString(c.getColumnIndex("notification_text")),
								c.getString(c.getColumnIndex("notification_desc_text")),
								c.getString(c.getColumnIndex("notification_type")),
								c.getString(c.getColumnIndex("received_datetime")),
								c.getString(c.getColumnIndex("downloaded_object_datetime")),
								c.getString(c.getColumnIndex("downloaded_attachment_datetime")),
								c.getString(c.getColumnIndex("read_datetime")),
								c.getString(c.getColumnIndex("received_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_object_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_attachment_upload_flag")),
								c.getString(c.getColumnIndex("read_upload_flag")),
								c.getString(c.getColumnIndex("received_timezone")),
								c.getString(c.getColumnIndex("downloaded_object_timezone")),
								c.getString(c.getColumnIndex("downloaded_attachment_timezone")),
								c.getString(c.getColumnIndex("read_timezone")),
								c.getString(c.getColumnIndex("object_url")),
								c.getString(c.getColumnIndex("version")));
			} while (c.moveToNext());
		}
		c.close();
		
		return bean;
		
	}
	
	/**
	 * Same mapping as the pair lookup, but keyed by the local primary key, so it also matches at
	 * most one row.
	 */
	public HomeBean notification(String id) {
		String query = "SELECT * FROM "+table_notification+" WHERE id = '"+id+"';";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		HomeBean bean = null;
		if (c.moveToFirst()) {
			do {
				bean = new HomeBean(
								c.getString(c.getColumnIndex("id")),
								c.getString(c.getColumnIndex("notification_id")),
								c.getString(c.getColumnIndex("notification_text")),
								c.getString(c.getColumnIndex("notification_desc_text")),
								c.getString(c.getColumnIndex("notification_type")),
								c.getString(c.getColumnIndex("received_datetime")),
								c.getString(c.getColumnIndex("downloaded_object_datetime")),
								c.getString(c.getColumnIndex("downloaded_attachment_datetime")),
								c.getString(c.getColumnIndex("read_datetime")),
								c.getString(c.getColumnIndex("received_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_object_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_attachment_upload_flag")),
								c.getString(c.getColumnIndex("read_upload_flag")),
								c.getString(c.getColumnIndex("received_timezone")),
								c.getString(c.getColumnIndex("downloaded_object_timezone")),
								c.getString(c.getColumnIndex("downloaded_attachment_timezone")),
								c.getString(c.getColumnIndex("read_timezone")),
								c.getString(c.getColumnIndex("object_url")),
								c.getString(c.getColumnIndex("version")));
			} while (c.moveToNext());
		}
		c.close();
		
		return bean;
		
	}
	
	/**
	 * The type "home" selects notifications of every type. Any other value filters on
	 * notification_type.
	 */
	public ArrayList<HomeBean> notificationList(String type, String sort_order) {
		String query;
		if(type.equals("home"))
		query = "SELECT * FROM "+table_notification+" ";
		else
		query = "SELECT * FROM "+table_notification+" where notification_type= '"+type+"' ";
				// received_datetime is written as zero-padded year-first text, so sorting the text
				// DESC gives newest first. The id DESC tie-break puts the later insert first among
				// rows received in the same minute.
				query += "ORDER BY received_datetime DESC,id DESC;";

		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<HomeBean> alNotification = new ArrayList<HomeBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
				HomeBean bean = new HomeBean(
								c.getString(c.getColumnIndex("id")),
								c.getString(c.getColumnIndex("notification_id")),
								c.getString(c.getColumnIndex("notification_text")),
								c.getString(c.getColumnIndex("notification_desc_text")),
								c.getString(c.getColumnIndex("notification_type")),
								c.getString(c.getColumnIndex("received_datetime")),
								c.getString(c.getColumnIndex("downloaded_object_datetime")),
								c.getString(c.getColumnIndex("downloaded_attachment_datetime")),
								c.getString(c.getColumnIndex("read_datetime")),
								c.getString(c.getColumnIndex("received_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_object_upload_flag")),
								c.getString(c.getColumnIndex("downloaded_attachment_upload_flag")),
								c.getString(c.getColumnIndex("read_upload_flag")),
								c.getString(c.getColumnIndex("received_timezone")),
								c.getString(c.getColumnIndex("downloaded_object_timezone")),
								c.getString(c.getColumnIndex("downloaded_attachment_timezone")),
								c.getString(c.getColumnIndex("read_timezone")),
								c.getString(c.getColumnIndex("object_url")),
								c.getString(c.getColumnIndex("version")));
				alNotification.add(bean);

			} while (c.moveToNext());
		}
		c.close();
		return alNotification;
	}
	
		/**
		 * Adds one survey row stamped with the current time and an empty user_response. No
		 * duplicate check is made, so repeated calls with the same survey_names_id add more rows.
		 */
		public void insertSurvey(String survey_names_id, String survey_name, String survey_url, String take_survey_name, String take_survey_tag ,String take_survey_pull) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("survey_names_id",survey_names_id);
			values.put("survey_name",survey_name);
			Calendar calDate = Calendar.getInstance();
			values.put("received_datetime",	getDateTime(calDate));
			values.put("survey_url",survey_url);
			values.put("take_survey_name",take_survey_name);
			values.put("take_survey_tag",take_survey_tag);
			values.put("take_survey_pull",take_survey_pull);
			values.put("user_response", "");
	
			db.insert(table_survey_names, null, values);
		}
	
	// formats as yyyy-MM-dd HH:mm
	public String getDateTime(Calendar cal){

		// Calendar.MONTH counts from 0, hence the +1; every field but the year is padded to two
		// digits. For example, month index 2, day 5, hour 9, minute 7 give "03-05 09:07" after the
		// year. Fixed widths make text order match time order, which the ORDER BY clauses rely on.
		String dateTime = cal.get(Calendar.YEAR)+"-"+ String.format("%02d",cal.get(Calendar.MONTH) + 1) +"-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH))+" "+String.format("%02d",cal.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d",cal.get(Calendar.MINUTE));
		
		return dateTime;
	}
  
	/**
	 * Inserts a question with empty option texts and response. updateQuestion, matching on
	 * question_id, later fills in the options and the submit URL.
	 */
	public void insertQuestion(String question_id,String question_text) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
	
		values.put("question_id",question_id);
		values.put("question_text",question_text);
		values.put("option1_text","");
		values.put("option2_text","");
		values.put("option3_text","");
		values.put("option4_text","");
		values.put("user_response", "");
	
		db.insert(table_question, null, values);
	}
  
	/**
	 * Fills in the options for every row with this question_id, and refreshes received_datetime.
	 * It clears user_response, correct_option and all four option descriptions, so a repeated
	 * update also wipes any earlier answer.
	 */
	public void updateQuestion(String question_id, String question_text, String submit_url ,String option1_text, String option2_text,String option3_text,String option4_text,String option_1_pull,String option_2_pull,String option_3_pull,String option_4_pull) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_question+" SET submit_url = '"+submit_url+"',option1_text = "+ DatabaseUtils.sqlEscapeString(option1_text)+",option2_text = "+ DatabaseUtils.sqlEscapeString(option2_text)+",option3_text = "+ DatabaseUtils.sqlEscapeString(option3_text)+",option4_text = "+ DatabaseUtils.sqlEscapeString(option4_text)+",option_1_pull = '"+ option_1_pull +"',option_2_pull = '"+ option_2_pull +"',option_3_pull = '"+option_3_pull+"',option_4_pull = '"+ option_4_pull+"',received_datetime = '"+ getDateTime(Calendar.getInstance()) +"',user_response = '',correct_option = '',option1_desc = '',option2_desc = '',option3_desc = '',option4_desc = '' WHERE question_id = '"+ question_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Adds a notification with all stage times empty, all upload flags '0', and the received time
	 * and timezone taken now. Returns false when the insert breaks a constraint, which for this
	 * table means the (notification_id, notification_type) pair already exists.
	 */
	public boolean insertNotification(String object_id, String object_type, String notification_title, String object_url, String version){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notification_id", object_id);
		values.put("notification_text", notification_title);
		values.put("notification_type", object_type);
		values.put("downloaded_object_datetime", "");
		values.put("downloaded_attachment_datetime","");
		values.put("read_datetime","");
		values.put("received_upload_flag", "0");
		values.put("downloaded_object_upload_flag", "0");
		values.put("downloaded_attachment_upload_flag", "0");
		values.put("read_upload_flag", "0");
		values.put("downloaded_object_timezone", "");
		values.put("downloaded_attachment_timezone", "");
		values.put("read_timezone", "");
		values.put("notification_desc_text", "");
		//getting current date and time
		Calendar calDate = Calendar.getInstance();
		values.put("received_datetime", getDateTime(calDate));
		values.put("received_timezone", Util.getTimeZone());
		values.put("object_url", object_url);
		values.put("version", version);
		boolean isInserted =false;
		try{
			// insertOrThrow is used instead of insert so that a UNIQUE violation raises
			// SQLiteConstraintException, and the catch below turns it into a false return.
			db.insertOrThrow("notification", null, values);
			isInserted =true;
		}
		catch(SQLiteConstraintException s){
			
			isInserted=false;
		}
		return isInserted;
	}
	
	/**
	 * Matches the five-argument updateNotification, and also replaces version. received_datetime
	 * stays unchanged.
	 */
	public void updateNotification_edit(String object_id, String object_type, String notification_title, String object_url, String version){
		String query = "";
		SQLiteDatabase db = this.getWritableDatabase();
		query = "UPDATE "+table_notification+" SET read_timezone='', downloaded_attachment_timezone='', downloaded_object_timezone=''," +
				" read_upload_flag='0', downloaded_attachment_upload_flag='0', downloaded_object_upload_flag='0', received_upload_flag='0',"
				+ " downloaded_attachment_datetime='', read_datetime='', downloaded_object_datetime='' "
				
				+ ",notification_text = "+ DatabaseUtils.sqlEscapeString(notification_title)
				+ " ,notification_desc_text = ''"
				+" ,object_url='"+object_url+"' "
				+" ,version='"+version+"' "
				+" WHERE notification_id = '"+object_id+"' and notification_type = '"+object_type+"';";
		
		db.execSQL(query);
		
	}
	
	/**
	 * Returns true only if at least one row was removed, so deleting a pair that is not stored
	 * gives false.
	 */
	public boolean deleteNotification(String object_id, String type){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("notification", "notification_id = '"+object_id+"' and notification_type = '"+type+"'", null) > 0;
	}
	
	
	/**
	 * In any mode this adds a new current row (latest_id '-1') with an empty body that
	 * updateMessageDescription fills later. Only "edit" mode retires older rows, so other modes
	 * with an already stored message_id leave several current rows.
	 */
	public void insertMessage(String message_id, String title, String mode) {
	
		SQLiteDatabase db = this.getWritableDatabase();
			
		ContentValues values = new ContentValues();
		values.put("message","");
		values.put("title",title);
		values.put("message_id",message_id);
		values.put("latest_id","-1");
		Calendar calDate = Calendar.getInstance();
		values.put("received_date",	getDateTime(calDate));
		// Inserting Row
		long current_id = db.insert(table_message, null, values);
		// For example, if row 4 is the current version and the new insert gets id 9, row 4's
		// latest_id becomes '9' and row 9 stays '-1'. The id != current_id test stops the new row
		// from pointing at itself.
		if(mode.equals("edit")){
			// point older versions at the newly inserted row
			String query = "UPDATE "+table_message+" SET latest_id='"+String.valueOf(current_id)+"' WHERE message_id = '"+ message_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
	}
  /**
   * Writes the body only into the current version. That is the row insertMessage just added, so
   * the order is insert first, then describe.
   */
  public void updateMessageDescription(String msg_id, String msg_desc){
	  String query = "UPDATE "+table_message+" SET message = "+ DatabaseUtils.sqlEscapeString(msg_desc)+" WHERE message_id = '"+ msg_id +"' and latest_id = '-1';";
	  SQLiteDatabase db = this.getWritableDatabase();
	  db.execSQL(query);
  }

	/**
	 * Returns every retired version, meaning rows whose latest_id points at a newer row. There is
	 * no ORDER BY, so the list order is whatever SQLite returns.
	 */
	public ArrayList<MessageBean> pastMessageList(String message_id){
		String query = "SELECT * FROM "+table_message +"  WHERE message_id = '"+ message_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<MessageBean> al = new ArrayList<MessageBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
							MessageBean bean = new MessageBean(
							c.getString(c.getColumnIndex("title")),
							c.getString(c.getColumnIndex("message")),
							c.getString(c.getColumnIndex("received_date")),
							c.getString(c.getColumnIndex("message_id")),
							c.getString(c.getColumnIndex("latest_id")));
					al.add(bean);
				} while (c.moveToNext());
			}
	    c.close();
	
		return al;
	}
	
	/**
	 * The loop keeps the last row in received_date DESC, id DESC order. If several current rows
	 * exist, the result is the oldest one; with the usual single current row it is that row.
	 * Returns null when none match.
	 */
	public MessageBean message(String message_id) {
		String query = "SELECT * FROM "+table_message +" where message_id="+message_id+""+" and latest_id = '-1' ORDER BY received_date DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		MessageBean bean = null;
		if (c.moveToFirst()) {
			do {
						bean = new MessageBean(
						c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("message")),
						c.getString(c.getColumnIndex("received_date")),
						c.getString(c.getColumnIndex("message_id")),
						c.getString(c.getColumnIndex("latest_id")));
								
			} while (c.moveToNext());
		}
        c.close();

		return bean;
	}
	
  	/**
  	 * message_id is used without quotes, so it is compared as a number. The delete removes every
  	 * version, current and past, of that message.
  	 */
  	public boolean deleteMessage(String message_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("message", "message_id = "+ message_id, null) > 0;
  	}
	
	/**
	 * Follows the same versioning as insertMessage: add a current row with an empty body, and in
	 * "edit" mode point the older current row at the new id.
	 */
	public void insertMala(String mala_id, String title, String mode) {
		
		SQLiteDatabase db = this.getWritableDatabase();
			
		ContentValues values = new ContentValues();
		values.put("mala","");
		values.put("title",title);
		values.put("mala_id",mala_id);
		values.put("latest_id","-1");
		Calendar calDate = Calendar.getInstance();
		values.put("received_date",	getDateTime(calDate));
		long current_id = db.insert(table_mala, null, values);
		if(mode.equals("edit")){
			String query = "UPDATE "+table_mala+" SET latest_id='"+String.valueOf(current_id)+"' WHERE mala_id = '"+ mala_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
	}
  
	/**
	 * Writes the text into the current version of this mala only; past versions keep their text.
	 */
	public void updateMalaDescription(String mala_id, String mala_text) {
		String query = "UPDATE "+table_mala+" SET mala = "+ DatabaseUtils.sqlEscapeString(mala_text)+" WHERE mala_id = '"+ mala_id +"' and latest_id = '-1';";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(query);
	}
	
	/**
	 * Lists the retired versions in unspecified order.
	 */
	public ArrayList<MalaBean> pastMalaList(String mala_id){
		String query = "SELECT * FROM "+table_mala +"  WHERE mala_id = '"+ mala_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<MalaBean> al = new ArrayList<MalaBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
							MalaBean bean = new MalaBean(
							c.getString(c.getColumnIndex("title")),
							c.getString(c.getColumnIndex("mala")),
							c.getString(c.getColumnIndex("received_date")),
							c.getString(c.getColumnIndex("mala_id")),
							c.getString(c.getColumnIndex("latest_id")));
					
					al.add(bean);

				} while (c.moveToNext());
			}
		c.close();
		return al;
	}
	
	
	/**
	 * Returns the current version, keeping the last row of the sorted cursor as in message().
	 * Returns null if there is none.
	 */
	public MalaBean mala(String mala_id) {
		String query = "SELECT * FROM "+table_mala +" where mala_id="+mala_id+""+" and latest_id = '-1' ORDER BY received_date DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		MalaBean bean = null;
		if (c.moveToFirst()) {
			do {
						bean = new MalaBean(
						c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("mala")),
						c.getString(c.getColumnIndex("received_date")),
						c.getString(c.getColumnIndex("mala_id")),
						c.getString(c.getColumnIndex("latest_id")));
								
			} while (c.moveToNext());
		}
        c.close();

		return bean;
	}
	
	/**
	 * Removes all versions of the mala with this id.
	 */
	public boolean deleteMala(String mala_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("mala", "mala_id = "+ mala_id, null) > 0;
  	}
	
	/**
	 * Follows the same versioning as insertMessage, but for the soham table.
	 */
	public void insertSoham(String soham_id, String title, String mode) {
		
		SQLiteDatabase db = this.getWritableDatabase();
				
		ContentValues values = new ContentValues();
		values.put("soham",	"");
		values.put("title",	title);
		values.put("soham_id",soham_id);
		values.put("latest_id","-1");
		// get current date and time
		Calendar calDate = Calendar.getInstance();
		values.put("received_date",	getDateTime(calDate));
		// Inserting Row
		long current_id = db.insert(table_soham, null, values);
		if(mode.equals("edit")){
			String query = "UPDATE "+table_soham+" SET latest_id='"+String.valueOf(current_id)+"' WHERE soham_id = '"+ soham_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
	}
  
	/**
	 * Only the row with latest_id '-1' is changed, so history rows keep their earlier text.
	 */
	public void updateSohamDescription(String soham_id, String soham_text) {
		String query = "UPDATE "+table_soham+" SET soham = "+ DatabaseUtils.sqlEscapeString(soham_text)+" WHERE soham_id = '"+ soham_id +"' and latest_id = '-1';";
	  	
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(query);
  	}

	/**
	 * Lists the retired soham versions, which are all rows pointing at a newer row.
	 */
	public ArrayList<SohamBean> pastSohamList(String soham_id) {
		String query = "SELECT * FROM "+table_soham +"  WHERE soham_id = '"+ soham_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<SohamBean> al = new ArrayList<SohamBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
							SohamBean bean = new SohamBean(
							c.getString(c.getColumnIndex("title")),
							c.getString(c.getColumnIndex("soham")),
							c.getString(c.getColumnIndex("received_date")),
							c.getString(c.getColumnIndex("soham_id")),
							c.getString(c.getColumnIndex("latest_id")));
					
					al.add(bean);

				} while (c.moveToNext());
			}
		c.close();
		return al;
	}
	
	/**
	 * Returns the current soham version or null. When several rows match, the last one in the
	 * sorted cursor wins.
	 */
	public SohamBean soham(String soham_id) {
		String query = "SELECT * FROM "+table_soham +" where soham_id="+soham_id+""+" and latest_id = '-1' ORDER BY received_date DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		SohamBean bean = null;
		if (c.moveToFirst()) {
			do {
						bean = new SohamBean(
						c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("soham")),
						c.getString(c.getColumnIndex("received_date")),
						c.getString(c.getColumnIndex("soham_id")),
						c.getString(c.getColumnIndex("latest_id")));
					
								
			} while (c.moveToNext());
		}
        c.close();

		return bean;
	}
	/**
	 * Deletes the current version and all past versions.
	 */
	public boolean deleteSoham(String soham_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("soham", "soham_id = "+ soham_id, null) > 0;
  	}
	
	/**
	 * Adds a current audio row with an empty url, desc and keywords and download_flag '0'.
	 * updateAudio supplies them later. "edit" mode retires the prior current row as in
	 * insertMessage.
	 */
	public void insertAudio(String audio_id, String title, String mode) {
		SQLiteDatabase db = this.getWritableDatabase();
			
		ContentValues values = new ContentValues();
		values.put("title",title);
		values.put("url","");
		values.put("audio_id",audio_id);
		values.put("desc","");
		values.put("keywords","");
		Calendar calDate = Calendar.getInstance();
		values.put("received_date",	getDateTime(calDate));
		values.put("download_flag","0");
		values.put("latest_id","-1");
		// Inserting Row
		long current_id = db.insert(table_audio, null, values);
		if(mode.equals("edit")){
			String query = "UPDATE "+table_audio+" SET latest_id='"+String.valueOf(current_id)+"' WHERE audio_id = '"+ audio_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
		
	}
	
	/**
	 * Orders only by id DESC, and the loop keeps the last row, so among several current rows the
	 * lowest id is returned. Returns null when nothing matches.
	 */
	public AudioBean audio(String audio_id) {
		String query = "SELECT * FROM "+table_audio +" where audio_id="+audio_id+""+" and latest_id = '-1' ORDER BY id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		AudioBean bean = null;
		if (c.moveToFirst()) {
			do {
						bean = new AudioBean(
						c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("url")),
						c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("audio_id")),
						c.getString(c.getColumnIndex("received_date")),
						c.getString(c.getColumnIndex("download_flag")),
						c.getString(c.getColumnIndex("desc")),
						c.getString(c.getColumnIndex("keywords")),
						c.getString(c.getColumnIndex("latest_id")));
					
								
			} while (c.moveToNext());
		}
        c.close();

		return bean;
	}
	
	/**
	 * Lists only current versions, newest received first, with the id as tie-break.
	 */
	public ArrayList<AudioBean> audioList(){
		String query = "SELECT * FROM "+table_audio +" where latest_id = '-1' ORDER BY received_date DESC,id DESC";
		SQLiteDatabase db = this.getWritableDatabase();
	
			ArrayList<AudioBean> al = new ArrayList<AudioBean>();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
						AudioBean bean = new AudioBean(
								c.getString(c.getColumnIndex("title")),
								c.getString(c.getColumnIndex("url")),
								c.getString(c.getColumnIndex("id")),
								c.getString(c.getColumnIndex("audio_id")),
								c.getString(c.getColumnIndex("received_date")),
								c.getString(c.getColumnIndex("download_flag")),
								c.getString(c.getColumnIndex("desc")),
								c.getString(c.getColumnIndex("keywords")),
								c.getString(c.getColumnIndex("latest_id")));
						al.add(bean);

					} while (c.moveToNext());
			}
	        c.close();
	
		return al;
	}
	
	/**
	 * Lists the superseded versions of one audio item in unspecified order.
	 */
	public ArrayList<AudioBean> pastAudioList(String audio_id){
		String query = "SELECT * FROM "+table_audio +"  WHERE audio_id = '"+ audio_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
	
			ArrayList<AudioBean> al = new ArrayList<AudioBean>();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
						AudioBean bean = new AudioBean(
								c.getString(c.getColumnIndex("title")),
								c.getString(c.getColumnIndex("url")),
								c.getString(c.getColumnIndex("id")),
								c.getString(c.getColumnIndex("audio_id")),
								c.getString(c.getColumnIndex("received_date")),
								c.getString(c.getColumnIndex("download_flag")),
								c.getString(c.getColumnIndex("desc")),
								c.getString(c.getColumnIndex("keywords")),
								c.getString(c.getColumnIndex("latest_id")));
						
						al.add(bean);

					} while (c.moveToNext());
			}
	       c.close();
	
		return al;
	}
	
	/**
	 * Sets url, desc and keywords on the current row, resets download_flag to '0', and moves
	 * received_date to now, so the item sorts to the top of audioList. The title argument is not
	 * written.
	 */
	public void updateAudio(String title, String url, String audio_id, String desc, String keywords) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_audio+" SET url = '"+url+"', desc = "+ DatabaseUtils.sqlEscapeString(desc)+", keywords = "+ DatabaseUtils.sqlEscapeString(keywords)+", download_flag = '0', received_date = '"+ getDateTime(Calendar.getInstance()) +"' WHERE latest_id = '-1' and audio_id = '"+ audio_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Only the current version's flag changes; past versions keep their own flag.
	 */
	public void updateAudioDownload(String audio_id, String flag) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_audio+" SET download_flag = '"+flag+"' WHERE latest_id = '-1' and audio_id = '"+ audio_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Removes every version of the audio item.
	 */
	public boolean deleteAudio(String audio_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("audio", "audio_id = "+ audio_id, null) > 0;
  	}
	
	
	/**
	 * Image versions work like audio: insert a current row with empty fields and flag '0', and in
	 * "edit" mode point the old current row at this one.
	 */
	public void insertImage(String image_id, String image_name, String mode) {
		SQLiteDatabase db = this.getWritableDatabase();
	
		ContentValues values = new ContentValues();
		values.put("image_id",image_id);
		values.put("image_url","");
		values.put("image_name",image_name);
		values.put("desc","");
		values.put("keywords","");
		Calendar calDate = Calendar.getInstance();
		values.put("received_datetime",	getDateTime(calDate));
		values.put("download_flag","0");
		values.put("latest_id","-1");
		// Inserting Row
		long current_id = db.insert(table_image, null, values);
		if(mode.equals("edit")){
			String query = "UPDATE "+table_image+" SET latest_id='"+String.valueOf(current_id)+"' WHERE image_id = '"+ image_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
	}
	
	/**
	 * Returns the current image row (lowest id among several, because the loop keeps the last row
	 * of id DESC) or null.
	 */
	public ImageBean image(String image_id) {
		String query = "SELECT * FROM "+table_image +" where image_id="+image_id+""+" and latest_id = '-1' ORDER BY id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		ImageBean bean =null;
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
						bean = new ImageBean(
						c.getString(c.getColumnIndex("image_id")),
						c.getString(c.getColumnIndex("image_url")),
						c.getString(c.getColumnIndex("image_name")),
						c.getString(c.getColumnIndex("download_flag")),
						c.getString(c.getColumnIndex("received_datetime")),
						c.getString(c.getColumnIndex("desc")),
						c.getString(c.getColumnIndex("keywords")),
						c.getString(c.getColumnIndex("latest_id")));
					
				
			} while (c.moveToNext());
		}
		c.close();
		return bean;
	}
	
	/**
	 * Shows only current versions. The zero-padded received_datetime sorts newest first.
	 */
	public ArrayList<ImageBean> imageList(){
		String query = "SELECT * FROM "+table_image +" where latest_id = '-1' ORDER BY received_datetime DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
	
			ArrayList<ImageBean> al = new ArrayList<ImageBean>();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
						ImageBean bean = new ImageBean(
										c.getString(c.getColumnIndex("image_id")),
										c.getString(c.getColumnIndex("image_url")),
										c.getString(c.getColumnIndex("image_name")),
										c.getString(c.getColumnIndex("download_flag")),
										c.getString(c.getColumnIndex("received_datetime")),
										c.getString(c.getColumnIndex("desc")),
										c.getString(c.getColumnIndex("keywords")),
										c.getString(c.getColumnIndex("latest_id")));
						
						al.add(bean);
						
							
					} while (c.moveToNext());
				}
	        c.close();
		return al;
	}
	
	/**
	 * Lists the retired image versions in unspecified order.
	 */
	public ArrayList<ImageBean> pastImageList(String image_id){
		String query = "SELECT * FROM "+table_image +"  WHERE image_id = '"+ image_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<ImageBean> al = new ArrayList<ImageBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
							ImageBean bean = new ImageBean(
											c.getString(c.getColumnIndex("image_id")),
											c.getString(c.getColumnIndex("image_url")),
											c.getString(c.getColumnIndex("image_name")),
											c.getString(c.getColumnIndex("download_flag")),
											c.getString(c.getColumnIndex("received_datetime")),
											c.getString(c.getColumnIndex("desc")),
											c.getString(c.getColumnIndex("keywords")),
											c.getString(c.getColumnIndex("latest_id")));
							
							al.add(bean);

				} while (c.moveToNext());
			}
		c.close();
		return al;
	}
	
	/**
	 * Writes the link and text fields, resets download_flag to '0' and bumps received_datetime on
	 * the current row. The title argument is not stored.
	 */
	public void updateImage(String title, String url, String image_id, String desc, String keywords) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_image+" SET image_url = '"+url+"', desc = "+ DatabaseUtils.sqlEscapeString(desc)+", keywords = "+ DatabaseUtils.sqlEscapeString(keywords)+", download_flag = '0', received_datetime = '"+ getDateTime(Calendar.getInstance()) +"' WHERE latest_id = '-1' and image_id = '"+ image_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Changes the download flag of the current image version.
	 */
	public void updateImageDownload(String image_id, String flag) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_image+" SET download_flag = '"+flag+"' WHERE latest_id = '-1' and image_id = '"+ image_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Removes every version of the image.
	 */
	public boolean deleteImage(String image_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("image", "image_id = "+ image_id, null) > 0;
  	}
	
	
	/**
	 * Video rows also start with an empty video_storePath. "edit" mode retires the earlier current
	 * row.
	 */
	public void insertVideo(String video_id, String video_title, String mode) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("video_id",video_id);
		values.put("video_url","");
		values.put("video_title",video_title);
		values.put("desc","");
		values.put("keywords","");
		Calendar calDate = Calendar.getInstance();
		values.put("received_datetime",	getDateTime(calDate));
		values.put("video_storePath", "");
		values.put("download_flag","0");
		values.put("latest_id","-1");

		// Inserting Row
		long current_id = db.insert(table_video, null, values);
		if(mode.equals("edit")){
			String query = "UPDATE "+table_video+" SET latest_id='"+String.valueOf(current_id)+"' WHERE video_id = '"+ video_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query);
		}
	}
	
	/**
	 * Picks the current video row, keeping the last row of the id DESC cursor, or returns null.
	 */
	public VideoBean video(String video_id) {
		String query = "SELECT * FROM "+table_video +" where video_id="+video_id+""+" and latest_id = '-1'  ORDER BY id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		VideoBean bean =null;
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
						bean = new VideoBean(
						c.getString(c.getColumnIndex("video_id")),
						c.getString(c.getColumnIndex("video_url")),
						c.getString(c.getColumnIndex("video_title")),
						c.getString(c.getColumnIndex("download_flag")),
						c.getString(c.getColumnIndex("video_storePath")),
						c.getString(c.getColumnIndex("received_datetime")),
						c.getString(c.getColumnIndex("desc")),
						c.getString(c.getColumnIndex("keywords")),
						c.getString(c.getColumnIndex("latest_id")));
								
			} while (c.moveToNext());
		}
		c.close();
		return bean;
	}
	
	/**
	 * Lists only current videos, newest received first.
	 */
	public ArrayList<VideoBean> videoList(){
		String query = "SELECT * FROM "+table_video +" where latest_id = '-1' ORDER BY received_datetime DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
	
			ArrayList<VideoBean> al = new ArrayList<VideoBean>();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
						VideoBean bean = new VideoBean(
												c.getString(c.getColumnIndex("video_id")),
												c.getString(c.getColumnIndex("video_url")),
												c.getString(c.getColumnIndex("video_title")),
												c.getString(c.getColumnIndex("download_flag")),
												c.getString(c.getColumnIndex("video_storePath")),
												c.getString(c.getColumnIndex("received_datetime")),
												c.getString(c.getColumnIndex("desc")),
												c.getString(c.getColumnIndex("keywords")),
												c.getString(c.getColumnIndex("latest_id")));
						al.add(bean);
					} while (c.moveToNext());
				}
	        c.close();
		return al;
	}
	
	/**
	 * Lists the superseded video versions in unspecified order.
	 */
	public ArrayList<VideoBean> pastVideoList(String video_id){
		String query = "SELECT * FROM "+table_video +"  WHERE video_id = '"+ video_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
	
			ArrayList<VideoBean> al = new ArrayList<VideoBean>();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
						VideoBean bean = new VideoBean(
												c.getString(c.getColumnIndex("video_id")),
												c.getString(c.getColumnIndex("video_url")),
												c.getString(c.getColumnIndex("video_title")),
												c.getString(c.getColumnIndex("download_flag")),
												c.getString(c.getColumnIndex("video_storePath")),
												c.getString(c.getColumnIndex("received_datetime")),
												c.getString(c.getColumnIndex("desc")),
												c.getString(c.getColumnIndex("keywords")),
												c.getString(c.getColumnIndex("latest_id")));
						
					al.add(bean);
				} while (c.moveToNext());
			}
	        c.close();
		return al;
	}
	
	/**
	 * Updates the current video's link and texts, resets its download flag to '0' and refreshes
	 * received_datetime. The title argument is not stored.
	 */
	public void updateVideo(String title, String url, String video_id, String desc, String keywords) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_video+" SET video_url = '"+url+"', desc = "+ DatabaseUtils.sqlEscapeString(desc)+", keywords = "+ DatabaseUtils.sqlEscapeString(keywords)+", download_flag = '0', received_datetime = '"+ getDateTime(Calendar.getInstance()) +"' WHERE latest_id = '-1' and video_id = '"+ video_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Records the download state and the local store path together on the current version.
	 */
	public void updateVideoDownload(String video_id, String flag, String video_storePath) {
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_video+" SET download_flag = '"+flag+"' , video_storePath = '"+video_storePath+"' WHERE latest_id = '-1' and video_id = '"+ video_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Deletes all versions of the video.
	 */
	public boolean deleteVideo(String video_id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("video", "video_id = "+ video_id, null) > 0;
  	}
	
	/**
	 * Adds a current event row with every detail field empty, updated '0' and latest_id '-1'.
	 * updateEvent fills in the details afterwards.
	 */
	public void insertEvent(String event_id, String name, String mode) {
		

		SQLiteDatabase db = this.getWritableDatabase();
			
		ContentValues values = new ContentValues();
		
		values.put("event_id",event_id);
		values.put("name", name);
		values.put("date_time", "");
		values.put("desc", "");
		values.put("venue", "");
		values.put("url", "");
		values.put("yes_name", "");
		values.put("yes_tag", "");
		values.put("no_name", "");
		values.put("no_tag", "");
		values.put("maybe_name", "");
		values.put("maybe_tag", "");
		values.put("yes_pull", "");
		values.put("no_pull", "");
		values.put("maybe_pull", "");
		//getting current date and time
		Calendar calDate = Calendar.getInstance(); 
		values.put("received_date", getDateTime(calDate));
		values.put("user_response","");
		values.put("updated","0");
		values.put("latest_id","-1");
		// Inserting Row
		long current_id = db.insert(table_event, null, values);
		// The order matters here. event() runs while both the old and the new row are still '-1',
		// and its loop keeps the last row in received_date DESC, id DESC order, which is the older
		// row. Its response is copied before query2 retires that row; swapping these steps would
		// read the new row's empty response.
		if(mode.equals("edit")){
			// carry the earlier user response over to the new row
			EventBean eb = event(event_id);
			// The copied response is quoted without escaping, so it is stored exactly as event()
			// returned it.
			String query1 = "UPDATE "+table_event+" SET user_response='"+eb.getUser_response()+"' WHERE " +" id = '"+current_id+"';";
			db.execSQL(query1);
			
			// As in the other edit inserts, this points every other current row of this event_id
			// at the new row's id.
			String query2 = "UPDATE "+table_event+" SET latest_id='"+String.valueOf(current_id)+"' WHERE event_id = '"+ event_id +"' and latest_id = '-1' and id != '"+current_id+"';";
			db.execSQL(query2);
		}

		
	}
	
	/**
	 * Counts rows of every version, so an event that only has past versions still counts as
	 * present.
	 */
	public boolean eventCheck(String event_id){
		String query = "SELECT * from "+table_event+" where event_id='"+event_id+"'";
		SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			int cnt = cursor.getCount();
			cursor.close();
		
		if(cnt==0)
			return false;
		else
			return true;
	}
    
	/**
	 * Writes all event details into the current version only. date_time and url are quoted
	 * directly, and the other text values go through sqlEscapeString.
	 */
	public void updateEvent(String event_id, String name, String date_time, String desc, String venue, String url, String yes_name, String yes_tag,String no_name, String no_tag, String maybe_name, String maybe_tag,String yes_pull, String no_pull, String maybe_pull){
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_event+" SET name = "+ DatabaseUtils.sqlEscapeString(name)+",date_time = '"+date_time+"',desc = "+DatabaseUtils.sqlEscapeString(desc)+",venue = "+ DatabaseUtils.sqlEscapeString(venue)+",url = '"+url+"',yes_name = "+ DatabaseUtils.sqlEscapeString(yes_name)+",yes_tag = "+ DatabaseUtils.sqlEscapeString(yes_tag)+",no_name = "+ DatabaseUtils.sqlEscapeString(no_name)+",no_tag = "+ DatabaseUtils.sqlEscapeString(no_tag)+",maybe_name = "+ DatabaseUtils.sqlEscapeString(maybe_name)+",maybe_tag = "+ DatabaseUtils.sqlEscapeString(maybe_tag)+",yes_pull = "+ DatabaseUtils.sqlEscapeString(yes_pull)+",no_pull = "+ DatabaseUtils.sqlEscapeString(no_pull)+",maybe_pull = "+ DatabaseUtils.sqlEscapeString(maybe_pull)+" WHERE latest_id = '-1' and event_id = '"+ event_id +"';";
		db.execSQL(query);
	}
	
	/**
	 * Chooses the pull column from the reply: "yes", "no" or "maybe". Any other reply, or no
	 * current row, returns "".
	 */
	public String getResponsePull(String response, String event_id){
		String pull = "";
		if(response.equals("yes")){
			String query = "SELECT yes_pull FROM "+table_event +" where latest_id = '-1' and event_id='"+event_id+"';";
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
							pull = c.getString(c.getColumnIndex("yes_pull"));
				} while (c.moveToNext());
			}
			c.close();
		}

		else if(response.equals("no")){
				String query = "SELECT no_pull FROM "+table_event +" where latest_id = '-1' and event_id='"+event_id+"';";
				SQLiteDatabase db = this.getWritableDatabase();
						Cursor c = db.rawQuery(query, null);
						if (c.moveToFirst()) {
							do {
										pull = c.getString(c.getColumnIndex("no_pull"));
							
								} while (c.moveToNext());
						}
				c.close();
		}

		else if(response.equals("maybe")){
				String query = "SELECT maybe_pull FROM "+table_event +" where latest_id = '-1' and event_id='"+event_id+"';";
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor c = db.rawQuery(query, null);
					if (c.moveToFirst()) {
						do {
										pull = c.getString(c.getColumnIndex("maybe_pull"));
							
						} while (c.moveToNext());
					}
				c.close();
		}
		return pull;
	}
	
	/**
	 * Returns the current version's url, or "" if the event has no current row.
	 */
	public String getResponseURL(String event_id){
		String url = "";
		String query = "SELECT url FROM "+table_event +" where latest_id = '-1' and event_id='"+event_id+"';";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
						url = c.getString(c.getColumnIndex("url"));
			} while (c.moveToNext());
		}
		c.close();
		
				
		return url;
	}
	

	/**
	 * event_id is unquoted, so it is compared as a number. With several current rows the loop
	 * returns the last, meaning the oldest in this order, which is what insertEvent's edit path
	 * depends on.
	 */
	public EventBean event(String event_id){
		String query = "SELECT * FROM "+table_event +" where latest_id = '-1' and event_id="+event_id+" ORDER BY received_date DESC,id DESC;";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(query, null);
		EventBean bean = null;
		if (c.moveToFirst()) {
			do {
						bean = new EventBean(
						c.getString(c.getColumnIndex("event_id")),
						c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("date_time")),
						c.getString(c.getColumnIndex("desc")),
						c.getString(c.getColumnIndex("venue")),
						c.getString(c.getColumnIndex("yes_name")),
						c.getString(c.getColumnIndex("no_name")),
						c.getString(c.getColumnIndex("maybe_name")),
						c.getString(c.getColumnIndex("yes_pull")),
						c.getString(c.getColumnIndex("no_pull")),
						c.getString(c.getColumnIndex("maybe_pull")),
						c.getString(c.getColumnIndex("user_response")),
						c.getString(c.getColumnIndex("received_date")),
						c.getString(c.getColumnIndex("updated")),
						c.getString(c.getColumnIndex("latest_id")));
								
		
			} while (c.moveToNext());
		}
        c.close();
	
		return bean;
	}
	
	/**
	 * Lists the retired event versions in unspecified order.
	 */
	public ArrayList<EventBean> pastEventList(String event_id){
		String query = "SELECT * FROM "+table_event +"  WHERE event_id = '"+ event_id +"' and latest_id != '-1' ;";
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<EventBean> alEvents = new ArrayList<EventBean>();
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
							EventBean bean = new EventBean(
							c.getString(c.getColumnIndex("event_id")),
							c.getString(c.getColumnIndex("name")),
							c.getString(c.getColumnIndex("date_time")),
							c.getString(c.getColumnIndex("desc")),
							c.getString(c.getColumnIndex("venue")),
							c.getString(c.getColumnIndex("yes_name")),
							c.getString(c.getColumnIndex("no_name")),
							c.getString(c.getColumnIndex("maybe_name")),
							c.getString(c.getColumnIndex("yes_pull")),
							c.getString(c.getColumnIndex("no_pull")),
							c.getString(c.getColumnIndex("maybe_pull")),
							c.getString(c.getColumnIndex("user_response")),
							c.getString(c.getColumnIndex("received_date")),
							c.getString(c.getColumnIndex("updated")),
							c.getString(c.getColumnIndex("latest_id")));
					
					alEvents.add(bean);
				} while (c.moveToNext());
			}
    	c.close();
		return alEvents;
	}

	
	/**
	 * Stores the user's reply on the current version only. insertEvent's edit path then carries it
	 * to the next version.
	 */
	public void updateEvent(String event_id, String response){
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "+table_event+" SET user_response = "+ DatabaseUtils.sqlEscapeString(response)+" WHERE latest_id = '-1' and event_id = '"+ event_id +"';";
		db.execSQL(query);
	}
	

	/**
	 * The stages run in sequence: the version-1 block sets oldVersion to 2, so the version-2 block
	 * runs next. A database at version 1 therefore gets both steps in one call.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The substr positions assume a fixed layout: characters 1-2 day, 4-5 month, 7-10 year,
		// and a time from position 12. So "DD-MM-YYYY hh:mm" becomes "YYYY-MM-DD hh:mm", matching
		// what getDateTime writes now.
		if(oldVersion ==1)
			{
			// reorder stored dates from day-month-year to year-month-day
			String query = "update "+table_notification+" set received_datetime = substr(received_datetime,7,4)||'-'||substr(received_datetime,4,2)||'-'||substr(received_datetime,1,2)||' '||substr(received_datetime,12)";
			db.execSQL(query);
			
			query = "update "+table_audio+" set received_date = substr(received_date,7,4)||'-'||substr(received_date,4,2)||'-'||substr(received_date,1,2)||' '||substr(received_date,12)";
			db.execSQL(query);
			
			query = "update "+table_event+" set received_date = substr(received_date,7,4)||'-'||substr(received_date,4,2)||'-'||substr(received_date,1,2)||' '||substr(received_date,12)";
			db.execSQL(query);
			
			query = "update "+table_image+" set received_datetime = substr(received_datetime,7,4)||'-'||substr(received_datetime,4,2)||'-'||substr(received_datetime,1,2)||' '||substr(received_datetime,12)";
			db.execSQL(query);
			
			query = "update "+table_video+" set received_datetime = substr(received_datetime,7,4)||'-'||substr(received_datetime,4,2)||'-'||substr(received_datetime,1,2)||' '||substr(received_datetime,12)";
			db.execSQL(query);
			
			query = "update "+table_mala+" set received_date = substr(received_date,7,4)||'-'||substr(received_date,4,2)||'-'||substr(received_date,1,2)||' '||substr(received_date,12)";
			db.execSQL(query);
			
			query = "update "+table_message+" set received_date = substr(received_date,7,4)||'-'||substr(received_date,4,2)||'-'||substr(received_date,1,2)||' '||substr(received_date,12)";
			db.execSQL(query);
			
			query = "update "+table_soham+" set received_date = substr(received_date,7,4)||'-'||substr(received_date,4,2)||'-'||substr(received_date,1,2)||' '||substr(received_date,12)";
			db.execSQL(query);
			// This lets the version-2 block below run on the same call.
			oldVersion =2;
			}
		// Adds the stage-tracking columns to notification, rebuilds six content tables through
		// temp_table, then adds latest_id everywhere. Existing notifications are marked as fully
		// handled.
		if(oldVersion ==2)
			{
				String tempTable;
				String copy;
				String dropTable;
				String renameTable;
				String query;
				Log.e("time start", System.currentTimeMillis()+"");
				// Each ALTER TABLE ADD COLUMN without a default leaves existing rows NULL in that
				// column until query2 fills them.
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_object_datetime VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_attachment_datetime VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN read_datetime VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN received_upload_flag VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_object_upload_flag VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_attachment_upload_flag VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN read_upload_flag VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN received_timezone VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_object_timezone VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN downloaded_attachment_timezone VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN read_timezone VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN object_url VARCHAR(256);";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_notification+" ADD COLUMN version VARCHAR(256);";
				db.execSQL(query);
				
				// The event table is rebuilt by create, copy, drop, rename. The temp schema
				// matches onCreate except for latest_id, which is added after the rebuild.
				tempTable = "CREATE TABLE temp_table (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, name VARCHAR("+ varcharMin +"),date_time datetime, desc VARCHAR("+varcharMax +"),	venue VARCHAR("+varcharMin +"),	url VARCHAR("+ varcharMin +")," +
						"yes_name VARCHAR("+ varcharMin +"),	yes_tag VARCHAR("+ varcharMin +"),no_name VARCHAR("+ varcharMin +"),no_tag VARCHAR("+ varcharMin +"),maybe_name VARCHAR("+ varcharMin +"),maybe_tag VARCHAR("+ varcharMin +"),yes_pull VARCHAR("+ varcharMax +")," +
						"no_pull VARCHAR("+ varcharMax +"),	maybe_pull VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"),updated VARCHAR("+ varcharMin +"),	user_response VARCHAR("+ varcharMin +"));";
				db.execSQL(tempTable);
				
				// INSERT ... SELECT * copies by position, so the old table must have exactly as
				// many columns, in the same order, as temp_table; otherwise the statement fails.
				copy = "INSERT INTO temp_table SELECT * FROM "+table_event +";";
				db.execSQL(copy);
				
				dropTable = "DROP TABLE "+table_event +";";
				db.execSQL(dropTable);
				
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_event +";";
				db.execSQL(renameTable);
				
				// Each following block reuses the name temp_table. This works because each rename
				// frees the name before the next CREATE.
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, title VARCHAR("+ varcharMin +"),message VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"));";
				db.execSQL(tempTable);
						
				copy = "INSERT INTO temp_table SELECT * FROM "+table_message +";";
				db.execSQL(copy);
						
				dropTable = "DROP TABLE "+table_message +";";
				db.execSQL(dropTable);
						
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_message +";";
				db.execSQL(renameTable);
				
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT, soham_id INTEGER , title VARCHAR("+ varcharMin +"),soham VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"));";
				db.execSQL(tempTable);
								
				copy = "INSERT INTO temp_table SELECT * FROM "+table_soham +";";
				db.execSQL(copy);
								
				dropTable = "DROP TABLE "+table_soham +";";
				db.execSQL(dropTable);
						
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_soham +";";
				db.execSQL(renameTable);
				
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT, mala_id INTEGER , title VARCHAR("+ varcharMin +"),mala VARCHAR("+ varcharMax +"),received_date VARCHAR("+ varcharMin +"));";
				db.execSQL(tempTable);
												
				copy = "INSERT INTO temp_table SELECT * FROM "+table_mala +";";
				db.execSQL(copy);
												
				dropTable = "DROP TABLE "+table_mala +";";
				db.execSQL(dropTable);
										
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_mala +";";
				db.execSQL(renameTable);
				
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT,audio_id INTEGER,title VARCHAR("+ varcharMin +"),url VARCHAR("+ varcharMin +"),received_date VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +")," +
									"desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"));";
				db.execSQL(tempTable);
												
				copy = "INSERT INTO temp_table SELECT * FROM "+table_audio +";";
				db.execSQL(copy);
												
				dropTable = "DROP TABLE "+table_audio +";";
				db.execSQL(dropTable);
										
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_audio +";";
				db.execSQL(renameTable);
				
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT,image_id INTEGER ,image_name VARCHAR("+ varcharMin +"),image_url VARCHAR("+ varcharMin +")," +
							"received_datetime VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +"),desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"));";
				db.execSQL(tempTable);
										
				copy = "INSERT INTO temp_table SELECT * FROM "+table_image +";";
				db.execSQL(copy);
										
				dropTable = "DROP TABLE "+table_image +";";
				db.execSQL(dropTable);
								
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_image +";";
				db.execSQL(renameTable);
				
				tempTable = "CREATE TABLE temp_table(id INTEGER PRIMARY KEY AUTOINCREMENT,video_id kINTEGER ,video_title VARCHAR("+ varcharMin +"),video_url VARCHAR("+ varcharMin +")," +
							"received_datetime VARCHAR("+ varcharMin +"),download_flag VARCHAR(" + varcharMin +"), video_storePath VARCHAR(" + varcharMin +"),desc VARCHAR(" + varcharMax +"),keywords VARCHAR("+ varcharMax +"));";										
				db.execSQL(tempTable);
						
				copy = "INSERT INTO temp_table SELECT * FROM "+table_video +";";
				db.execSQL(copy);
						
				dropTable = "DROP TABLE "+table_video +";";
				db.execSQL(dropTable);
						
				renameTable = "ALTER TABLE temp_table RENAME TO "+table_video +";";
				db.execSQL(renameTable);
				
				// With DEFAULT '-1', every row already stored becomes the current version of its
				// object. The past-version lists are therefore empty right after the upgrade.
				query = "ALTER TABLE "+table_message+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_soham+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_mala+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_audio+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_video+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_image+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				query = "ALTER TABLE "+table_event+" ADD COLUMN latest_id VARCHAR("+ varcharMin +") DEFAULT '-1';";
				db.execSQL(query);
				
				// Marks every existing notification as downloaded, read and uploaded at its
				// received time, with empty timezones, an empty object_url and version 1. Old rows
				// therefore never count as unread.
				String query2 = "UPDATE "+table_notification+" SET downloaded_object_datetime=received_datetime,downloaded_attachment_datetime=received_datetime,read_datetime=received_datetime,received_upload_flag=1,downloaded_object_upload_flag=1,downloaded_attachment_upload_flag=1,read_upload_flag=1,received_timezone='',downloaded_object_timezone='',downloaded_attachment_timezone='',read_timezone='',object_url='',version=1";
				db.execSQL(query2);
				Log.e("time end", System.currentTimeMillis()+"");
			}
			// This logs oldVersion after the reassignment above, so a start from version 1 logs 2,
			// not newVersion.
			Log.e("Sqlitecontrolelr", "db updated to version:" + oldVersion);
	}
}
