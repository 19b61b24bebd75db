/*
 * Holds one image item's eight database values, taken by the constructor in a fixed positional
 * order and read back unchanged through getters.
 */
package com.fenmelio.rkb.push.image;

/**
 * Plain holder for one image row, every value kept as the String read from the database.
 */
public class ImageBean {

	String image_id;
	String image_url;
	String image_name;
	String download_flag;
	/**
	 * A date-time string kept exactly as read; nothing here parses it.
	 */
	String received_datetime;
	String desc;
	String keywords;
	/**
	 * Stored by the constructor, but no getter in this class exposes it.
	 */
	String latest_id;

	public ImageBean(String image_id, String image_url, String image_name,
			String download_flag, String received_datetime, String desc,
			String keywords, String latest_id) {
		this.image_id = image_id;
		this.image_url = image_url;
		this.image_name = image_name;
		this.download_flag = download_flag;
		this.received_datetime = received_datetime;
		this.desc = desc;
		this.keywords = keywords;
		this.latest_id = latest_id;
	}

	public String getImage_id() {
		return image_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getImage_name() {
		return image_name;
	}

	public String getDownload_flag() {
		return download_flag;
	}

	public String getReceived_datetime() {
		return received_datetime;
	}

	public String getDesc() {
		return desc;
	}

	public String getKeywords() {
		return keywords;
	}
}
