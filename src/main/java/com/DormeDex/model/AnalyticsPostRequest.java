package com.DormeDex.model;

import io.realm.RealmObject;

/**
 * An analytics event kept in Realm until it can be sent: the API method name and its form fields as
 * a JSON object. Id numbers the queued events.
 */
public class AnalyticsPostRequest extends RealmObject {

	private int Id;
	private String action;
	private String jsonData;

	public void setId(int id) {
		Id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
