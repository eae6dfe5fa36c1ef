package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Parse SDK's installation: the fields that the app adds are kept on the device
 * when it is saved, with an installation id made once. Nothing is sent anywhere.
 */
public class ParseInstallation {

	static ParseInstallation currentInstallation;
	private final JSONObject fields;

	private ParseInstallation(JSONObject fields) {
		this.fields = fields;
	}

	public static ParseInstallation getCurrentInstallation() {
		if(currentInstallation == null) {
			JSONObject fields;
			try {
				fields = new JSONObject(Parse.preferences().getString("installation", "{}"));
			} catch (JSONException e) {
				fields = new JSONObject();
			}
			currentInstallation = new ParseInstallation(fields);
		}
		return currentInstallation;
	}

	/**
	 * Appends the value to the array held under the key.
	 */
	public void add(String key, Object value) {
		JSONArray values = fields.optJSONArray(key);
		if(values == null) values = new JSONArray();
		values.put(value);
		try {
			fields.put(key, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This commits to local preferences on the calling thread, whereas the Parse SDK saves to its
	 * server in the background.
	 */
	public void saveInBackground() {
		Parse.preferences().edit().putString("installation", fields.toString()).commit();
	}

	public String getInstallationId() {
		String id = Parse.preferences().getString("installationId", null);
		if(id == null) {
			id = UUID.randomUUID().toString();
			Parse.preferences().edit().putString("installationId", id).commit();
		}
		return id;
	}
}
