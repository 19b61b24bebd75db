/*
 * Holds one video item's nine database values, taken by the constructor in a fixed positional
 * order. VideoListAdapter reads the title, id, date, description, keywords and download flag from
 * it to draw a row.
 */
package com.fenmelio.rkb.push.video;

/**
 * Plain holder for one video row, every value kept as the String read from the database.
 */
public class VideoBean {

	String video_id;
	String video_url;
	String video_title;
	/**
	 * VideoListAdapter reads "0" as not yet downloaded and adds a download icon to the row.
	 */
	String download_flag;
	String video_storePath;
	String received_datetime;
	String desc;
	String keywords;
	/**
	 * Stored by the constructor, but no getter in this class exposes it.
	 */
	String latest_id;

	public VideoBean(String video_id, String video_url, String video_title,
			String download_flag, String video_storePath,
			String received_datetime, String desc, String keywords,
			String latest_id) {
		this.video_id = video_id;
		this.video_url = video_url;
		this.video_title = video_title;
		this.download_flag = download_flag;
		this.video_storePath = video_storePath;
		this.received_datetime = received_datetime;
		this.desc = desc;
		this.keywords = keywords;
		this.latest_id = latest_id;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getVideo_title() {
		return video_title;
	}

	public String getDownload_flag() {
		return download_flag;
	}

	public String getVideo_storePath() {
		return video_storePath;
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
