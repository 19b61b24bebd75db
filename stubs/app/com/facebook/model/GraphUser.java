/*
 * Stand-in for the Facebook SDK's GraphUser (a sign-in service that can't be had here): the
 * signed-in account's names and id.
 */
package com.facebook.model;

public class GraphUser {

	final String id, firstName, lastName;

	public GraphUser(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Object getProperty(String propertyName) {
		// Knows only "id"; the SDK reads any property.
		return propertyName.equals("id") ? id : null;
	}
}
