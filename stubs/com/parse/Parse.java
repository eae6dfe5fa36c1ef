package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Parse SDK: Parse's push server can't be reached here. It keeps the keys it is
 * initialised with on the device, and nothing more.
 */
public class Parse {

	static final String PREFERENCES = "com.parse";
	private static Context context;

	/**
	 * Unlike the Parse SDK, this only stores the keys and drops the cached installation; nothing
	 * connects.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context.getApplicationContext();
		ParseInstallation.currentInstallation = null;
		preferences().edit().putString("applicationId", applicationId).putString("clientKey", clientKey).commit();
	}

	static SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
