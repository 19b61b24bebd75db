/*
 * Holds one event's data as fifteen String fields, with a getter and a setter for each, and the
 * constructor fills them all at once. The fields are package-private, so code in the same package
 * can also read or change them without going through the accessors. Nothing here parses, checks or
 * converts any value.
 */
package com.fenmelio.rkb.push.event;

public class EventBean {

	String event_id;
	String name;
	String date_time;
	String desc;
	String venue;
	String yes_name;
	String no_name;
	String maybe_name;
	String yes_pull;
	String no_pull;
	String maybe_pull;
	/**
	 * Like every other field this is a plain String, and nothing here limits it to a fixed set of
	 * answers.
	 */
	String user_response;
	String received_date;
	String updated;
	String latest_id;
	
	/**
	 * Takes the fifteen values in the same order as the fields are declared and stores each one as
	 * given, nulls included. Every parameter is a String, so passing two of them in swapped order
	 * still compiles and silently fills the wrong fields; callers must keep this order.
	 */
	public EventBean(String event_id,String name,String date_time,String desc,String venue,String yes_name,String no_name,String maybe_name,
			String yes_pull,String no_pull,String maybe_pull,String user_response,String received_date,String updated,String latest_id){
		this.event_id = event_id;
		this.name = name;
		this.date_time = date_time;
		this.desc = desc;
		this.venue = venue;
		this.yes_name = yes_name;
		this.no_name = no_name;
		this.maybe_name = maybe_name;
		this.yes_pull = yes_pull;
		this.no_pull = no_pull;
		this.maybe_pull = maybe_pull;
		this.user_response = user_response;
		this.received_date = received_date;
		this.updated = updated;
		this.latest_id = latest_id;
	}
	
	public String getEvent_id() {
		return event_id;
	}
	/**
	 * Each setter replaces one field without checking it and leaves the others untouched.
	 */
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getVenue() {
		return venue;
	}
	public void setVenue(String venue) {
		this.venue = venue;
	}
	public String getYes_name() {
		return yes_name;
	}
	public void setYes_name(String yes_name) {
		this.yes_name = yes_name;
	}
	public String getNo_name() {
		return no_name;
	}
	public void setNo_name(String no_name) {
		this.no_name = no_name;
	}
	public String getMaybe_name() {
		return maybe_name;
	}
	public void setMaybe_name(String maybe_name) {
		this.maybe_name = maybe_name;
	}
	public String getYes_pull() {
		return yes_pull;
	}
	public void setYes_pull(String yes_pull) {
		this.yes_pull = yes_pull;
	}
	public String getNo_pull() {
		return no_pull;
	}
	public void setNo_pull(String no_pull) {
		this.no_pull = no_pull;
	}
	public String getMaybe_pull() {
		return maybe_pull;
	}
	public void setMaybe_pull(String maybe_pull) {
		this.maybe_pull = maybe_pull;
	}
	public String getUser_response() {
		return user_response;
	}
	public void setUser_response(String user_response) {
		this.user_response = user_response;
	}
	public String getReceived_date() {
		return received_date;
	}
	public void setReceived_date(String received_date) {
		this.received_date = received_date;
	}
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public String getLatest_id() {
		return latest_id;
	}
	public void setLatest_id(String latest_id) {
		this.latest_id = latest_id;
	}
	
}
