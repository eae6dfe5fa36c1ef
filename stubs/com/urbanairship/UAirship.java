/*
 * Every takeOff call overwrites the saved options and replaces the shared instance, and shared()
 * gives null before the first call.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.PushManager;

/**
 * Stand-in for Urban Airship: its push server can't be reached here. Taking off keeps the
 * options that the app sets on the device, and nothing more.
 */
public class UAirship {

	public static final String PREFERENCES = "com.urbanairship";
	private static UAirship shared;
	private final PushManager pushManager;

	private UAirship(SharedPreferences preferences) {
		this.pushManager = new PushManager(preferences);
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit()
			.putString("gcmSender", options.gcmSender)
			.putString("developmentAppKey", options.developmentAppKey)
			.putString("developmentAppSecret", options.developmentAppSecret)
			.putBoolean("inProduction", options.inProduction)
			.commit();
		shared = new UAirship(preferences);
	}

	public static UAirship shared() {
		return shared;
	}

	public PushManager getPushManager() {
		return pushManager;
	}
}
