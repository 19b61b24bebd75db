/*
 * Holds one soham entry as five strings: title, text, received date, its id and a latest id. All
 * five are set by the constructor and can be read or replaced through plain getters and setters.
 */
package com.fenmelio.rkb.push.soham;

public class SohamBean {

	String title;
	String soham;
	String received_date;
	String soham_id;
	String latest_id;

	/**
	 * Assigns the arguments to the fields in parameter order; no value is checked, so nulls are
	 * kept as given.
	 */
	public SohamBean(String title, String soham, String received_date,
		String soham_id, String latest_id) {
	super();
	this.title = title;
	this.soham = soham;
	this.received_date = received_date;
	this.soham_id = soham_id;
	this.latest_id = latest_id;
}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSoham() {
		return soham;
	}
	
	public void setSoham(String soham) {
		this.soham = soham;
	}

	public String getReceived_date() {
		return received_date;
	}
	
	public void setReceived_date(String received_date) {
		this.received_date = received_date;
	}
	
	public String getSoham_id() {
		return soham_id;
	}

	public void setSoham_id(String soham_id) {
		this.soham_id = soham_id;
	}

	public String getLatest_id() {
		return latest_id;
	}

	public void setLatest_id(String latest_id) {
		this.latest_id = latest_id;
	}

	
}
