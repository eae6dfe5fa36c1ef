/*
 * Starts location tracking at app start when the application reports GPS as enabled, publishing
 * the LocationClient through the static AppsBuilderApplication.mLocationClient and connecting it.
 */
package x9.appx9.com;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.location.LocationClient;

/**
 * Extra services started with the app: the user's location
 *
 */
public class AppsBuilderExtra {

	private static final String TAG = "AppsBuilderExtra";
	
	public void initUserLocationRetrieve(Activity activity, AppsBuilderApplication app) {
		if(app.getGpsEnabled()) {
			setUserLocationRetrieve(activity);
		}
	}
	
	/**
	 * The client is kept in AppsBuilderApplication.mLocationClient, and set back to null when it
	 * can't connect.
	 */
	public void setUserLocationRetrieve(Context context) {
		LocationClient client = new LocationClient(context, new LocationClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed() {
				Log.i(TAG, "No location provider enabled");
				AppsBuilderApplication.mLocationClient = null;
			}
		});
		// Assigned before connect, so the failure callback, which nulls the field, can only run
		// after this store and is never overwritten by it.
		AppsBuilderApplication.mLocationClient = client;
		client.connect();
	}
}
