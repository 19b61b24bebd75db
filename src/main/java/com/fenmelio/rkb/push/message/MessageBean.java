/*
 * Holds one message as five strings: title, body text, received date, its id and a latest id. The
 * constructor sets all five, and plain getters and setters read or replace each one without any
 * checks.
 */
package com.fenmelio.rkb.push.message;

public class MessageBean {

	String title;
	String message;
	String received_date;
	String message_id;
	String latest_id;

	/**
	 * Copies the five arguments into the fields in parameter order; nulls and empty strings are
	 * stored unchanged.
	 */
	public MessageBean(String title, String message, String received_date,
			String message_id, String latest_id) {
		super();
		this.title = title;
		this.message = message;
		this.received_date = received_date;
		this.message_id = message_id;
		this.latest_id = latest_id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getReceived_date() {
		return received_date;
	}
	
	public void setReceived_date(String received_date) {
		this.received_date = received_date;
	}
	
	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getLatest_id() {
		return latest_id;
	}

	public void setLatest_id(String latest_id) {
		this.latest_id = latest_id;
	}
	
	
}
