package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for Urban Airship's config options: its push server can't be reached here. Only the
 * fields that the app sets.
 */
public class AirshipConfigOptions {

	public String gcmSender;
	public String developmentAppKey;
	public String developmentAppSecret;
	public boolean inProduction;
	public String[] additionalGCMSenderIds;

	/**
	 * The context is ignored, whereas the library reads airshipconfig.properties from the app's
	 * assets.
	 */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
