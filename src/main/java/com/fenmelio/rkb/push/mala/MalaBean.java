/*
 * Holds one mala entry as five strings: title, text, received date, its id and a latest id. All
 * five are set by the constructor and can be read or replaced through plain getters and setters.
 */
package com.fenmelio.rkb.push.mala;

public class MalaBean {

	String title;
	String mala;
	String received_date;
	String mala_id;
	String latest_id;

	/**
	 * Assigns the arguments to the fields in parameter order; no value is checked, so nulls are
	 * kept as given.
	 */
	public MalaBean(String title, String mala, String received_date,
		String mala_id, String latest_id) {
	super();
	this.title = title;
	this.mala = mala;
	this.received_date = received_date;
	this.mala_id = mala_id;
	this.latest_id = latest_id;
}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMala() {
		return mala;
	}
	
	public void setMala(String mala) {
		this.mala = mala;
	}

	public String getReceived_date() {
		return received_date;
	}
	
	public void setReceived_date(String received_date) {
		this.received_date = received_date;
	}
	
	public String getMala_id() {
		return mala_id;
	}

	public void setMala_id(String mala_id) {
		this.mala_id = mala_id;
	}

	public String getLatest_id() {
		return latest_id;
	}

	public void setLatest_id(String latest_id) {
		this.latest_id = latest_id;
	}

	
}
