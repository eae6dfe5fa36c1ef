package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in for Google Play services' location client, a device service: it hands on to Android's
 * LocationManager. Connecting fails when no location provider but the passive one is on.
 */
public class LocationClient {

	public interface OnConnectionFailedListener {
		public void onConnectionFailed();
	}

	private final LocationManager locationManager;
	private final OnConnectionFailedListener failedListener;

	public LocationClient(Context context, OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.failedListener = failedListener;
	}

	/**
	 * Connecting here is synchronous and reports only failure, with no ConnectionResult, whereas
	 * Play services connects asynchronously and calls onConnected on success.
	 */
	public void connect() {
		List<String> providers = locationManager.getProviders(true);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		if(providers.isEmpty()) failedListener.onConnectionFailed();
	}

	/**
	 * The newest last known location of the providers that are on, or null.
	 */
	public Location getLastLocation() {
		Location last = null;
		for(String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null && (last == null || location.getTime() > last.getTime())) last = location;
		}
		return last;
	}
}
