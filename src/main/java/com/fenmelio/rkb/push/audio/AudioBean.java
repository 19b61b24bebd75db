/*
 * Carries one audio item's nine column values from the database to list and playback code; the
 * constructor takes them in a fixed positional order, so callers must pass them as listed.
 */
package com.fenmelio.rkb.push.audio;

/**
 * Plain holder for one audio row, every value kept as the String read from the database.
 */
public class AudioBean {

	String title;
	String url;
	/**
	 * id and latest_id are stored by the constructor, but no getter in this class exposes them.
	 */
	String id;
	String audio_id;
	String received_date;
	String download_flag;
	String desc;
	String keywords;
	String latest_id;

	public AudioBean(String title, String url, String id, String audio_id,
			String received_date, String download_flag, String desc,
			String keywords, String latest_id) {
		this.title = title;
		this.url = url;
		this.id = id;
		this.audio_id = audio_id;
		this.received_date = received_date;
		this.download_flag = download_flag;
		this.desc = desc;
		this.keywords = keywords;
		this.latest_id = latest_id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public String getReceived_date() {
		return received_date;
	}

	public String getDownload_flag() {
		return download_flag;
	}

	public String getDesc() {
		return desc;
	}

	public String getKeywords() {
		return keywords;
	}
}
