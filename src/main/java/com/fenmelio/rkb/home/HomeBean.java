package com.fenmelio.rkb.home;

/**
 * One notification row with its lifecycle stamps. Each of four events (received, object
 * downloaded, attachment downloaded, read) has its own datetime, upload flag and timezone, all
 * kept as Strings.
 */
public class HomeBean {

	/**
	 * Every field is a String, including the flags and datetimes. Callers parse them where a
	 * number is needed: HomeFragment parses id with Integer.parseInt.
	 */
	String id, notification_id, notification_text, notification_desc_text,
			notification_type, received_datetime, downloaded_object_datetime,
			downloaded_attachment_datetime, read_datetime,
			received_upload_flag, downloaded_object_upload_flag,
			downloaded_attachment_upload_flag, read_upload_flag,
			received_timezone, downloaded_object_timezone,
			downloaded_attachment_timezone, read_timezone, object_url, version;

	/**
	 * All nineteen parameters are Strings taken by position. Swapping two of them still compiles
	 * and silently stores values in the wrong fields, so keep call sites in this exact order.
	 */
	public HomeBean(String id, String notification_id,
			String notification_text, String notification_desc_text,
			String notification_type, String received_datetime,
			String downloaded_object_datetime,
			String downloaded_attachment_datetime, String read_datetime,
			String received_upload_flag, String downloaded_object_upload_flag,
			String downloaded_attachment_upload_flag,
			String read_upload_flag, String received_timezone,
			String downloaded_object_timezone, String downloaded_attachment_timezone,
			String read_timezone, String object_url, String version) {
		super();
		this.id = id;
		this.notification_id = notification_id;
		this.notification_text = notification_text;
		this.notification_desc_text = notification_desc_text;
		this.notification_type = notification_type;
		this.received_datetime = received_datetime;
		this.downloaded_object_datetime = downloaded_object_datetime;
		this.downloaded_attachment_datetime = downloaded_attachment_datetime;
		this.read_datetime = read_datetime;
		this.received_upload_flag = received_upload_flag;
		this.downloaded_object_upload_flag = downloaded_object_upload_flag;
		this.downloaded_attachment_upload_flag = downloaded_attachment_upload_flag;
		this.read_upload_flag = read_upload_flag;
		this.received_timezone = received_timezone;
		this.downloaded_object_timezone = downloaded_object_timezone;
		this.downloaded_attachment_timezone = downloaded_attachment_timezone;
		this.read_timezone = read_timezone;
		this.object_url = object_url;
		this.version = version;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the notification_id
	 */
	public String getNotification_id() {
		return notification_id;
	}

	/**
	 * @param notification_id
	 *            the notification_id to set
	 */
	public void setNotification_id(String notification_id) {
		this.notification_id = notification_id;
	}

	/**
	 * @return the notification_text
	 */
	public String getNotification_text() {
		return notification_text;
	}

	/**
	 * @param notification_text
	 *            the notification_text to set
	 */
	public void setNotification_text(String notification_text) {
		this.notification_text = notification_text;
	}

	/**
	 * @return the notification_desc_text
	 */
	public String getNotification_desc_text() {
		return notification_desc_text;
	}

	/**
	 * @param notification_desc_text
	 *            the notification_desc_text to set
	 */
	public void setNotification_desc_text(String notification_desc_text) {
		this.notification_desc_text = notification_desc_text;
	}

	/**
	 * @return the notification_type
	 */
	public String getNotification_type() {
		return notification_type;
	}

	/**
	 * @param notification_type
	 *            the notification_type to set
	 */
	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}

	/**
	 * @return the received_datetime
	 */
	public String getReceived_datetime() {
		return received_datetime;
	}

	/**
	 * @param received_datetime
	 *            the received_datetime to set
	 */
	public void setReceived_datetime(String received_datetime) {
		this.received_datetime = received_datetime;
	}

	/**
	 * @return the downloaded_object_datetime
	 */
	public String getDownloaded_object_datetime() {
		return downloaded_object_datetime;
	}

	/**
	 * @param downloaded_object_datetime
	 *            the downloaded_object_datetime to set
	 */
	public void setDownloaded_object_datetime(
			String downloaded_object_datetime) {
		this.downloaded_object_datetime = downloaded_object_datetime;
	}

	/**
	 * @return the downloaded_attachment_datetime
	 */
	public String getDownloaded_attachment_datetime() {
		return downloaded_attachment_datetime;
	}

	/**
	 * @param downloaded_attachment_datetime
	 *            the downloaded_attachment_datetime to set
	 */
	public void setDownloaded_attachment_datetime(
			String downloaded_attachment_datetime) {
		this.downloaded_attachment_datetime = downloaded_attachment_datetime;
	}

	/**
	 * @return the read_datetime
	 */
	public String getRead_datetime() {
		return read_datetime;
	}

	/**
	 * @param read_datetime
	 *            the read_datetime to set
	 */
	public void setRead_datetime(String read_datetime) {
		this.read_datetime = read_datetime;
	}

	/**
	 * @return the received_upload_flag
	 */
	public String getReceived_upload_flag() {
		return received_upload_flag;
	}

	/**
	 * @param received_upload_flag
	 *            the received_upload_flag to set
	 */
	public void setReceived_upload_flag(String received_upload_flag) {
		this.received_upload_flag = received_upload_flag;
	}

	/**
	 * @return the downloaded_object_upload_flag
	 */
	public String getDownloaded_object_upload_flag() {
		return downloaded_object_upload_flag;
	}

	/**
	 * @param downloaded_object_upload_flag
	 *            the downloaded_object_upload_flag to set
	 */
	public void setDownloaded_object_upload_flag(
			String downloaded_object_upload_flag) {
		this.downloaded_object_upload_flag = downloaded_object_upload_flag;
	}

	/**
	 * @return the downloaded_attachment_upload_flag
	 */
	public String getDownloaded_attachment_upload_flag() {
		return downloaded_attachment_upload_flag;
	}

	/**
	 * @param downloaded_attachment_upload_flag
	 *            the downloaded_attachment_upload_flag to set
	 */
	public void setDownloaded_attachment_upload_flag(
			String downloaded_attachment_upload_flag) {
		this.downloaded_attachment_upload_flag = downloaded_attachment_upload_flag;
	}

	/**
	 * @return the read_upload_flag
	 */
	public String getRead_upload_flag() {
		return read_upload_flag;
	}

	/**
	 * @param read_upload_flag
	 *            the read_upload_flag to set
	 */
	public void setRead_upload_flag(String read_upload_flag) {
		this.read_upload_flag = read_upload_flag;
	}

	/**
	 * @return the received_timezone
	 */
	public String getReceived_timezone() {
		return received_timezone;
	}

	/**
	 * @param received_timezone
	 *            the received_timezone to set
	 */
	public void setReceived_timezone(String received_timezone) {
		this.received_timezone = received_timezone;
	}

	/**
	 * @return the downloaded_object_timezone
	 */
	public String getDownloaded_object_timezone() {
		return downloaded_object_timezone;
	}

	/**
	 * @param downloaded_object_timezone
	 *            the downloaded_object_timezone to set
	 */
	public void setDownloaded_object_timezone(String downloaded_object_timezone) {
		this.downloaded_object_timezone = downloaded_object_timezone;
	}

	/**
	 * @return the downloaded_attachment_timezone
	 */
	public String getDownloaded_attachment_timezone() {
		return downloaded_attachment_timezone;
	}

	/**
	 * @param downloaded_attachment_timezone
	 *            the downloaded_attachment_timezone to set
	 */
	public void setDownloaded_attachment_timezone(
			String downloaded_attachment_timezone) {
		this.downloaded_attachment_timezone = downloaded_attachment_timezone;
	}

	/**
	 * @return the read_timezone
	 */
	public String getRead_timezone() {
		return read_timezone;
	}

	/**
	 * @param read_timezone
	 *            the read_timezone to set
	 */
	public void setRead_timezone(String read_timezone) {
		this.read_timezone = read_timezone;
	}

	/**
	 * @return the object_url
	 */
	public String getObject_url() {
		return object_url;
	}

	/**
	 * @param object_url
	 *            the object_url to set
	 */
	public void setObject_url(String object_url) {
		this.object_url = object_url;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

}
