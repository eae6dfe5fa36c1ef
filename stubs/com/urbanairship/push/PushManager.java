/*
 * Each call commits the flag synchronously before returning.
 */
package com.urbanairship.push;

import android.content.SharedPreferences;

/**
 * Stand-in for Urban Airship's push manager: it keeps on the device whether user notifications
 * are on.
 */
public class PushManager {

	private final SharedPreferences preferences;

	public PushManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setUserNotificationsEnabled(boolean enabled) {
		preferences.edit().putBoolean("userNotificationsEnabled", enabled).commit();
	}
}
