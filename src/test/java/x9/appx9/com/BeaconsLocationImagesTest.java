/*
 * Checks three device-side services of AppsBuilderApplication: syncing beacons from the app JSON
 * into the DBBeaconsAdapter table, the location client fed by Android's LocationManager, and image
 * loading through Volley. Each test seeds state first (database rows, a simulated fix, a file
 * served by the local server), then calls the app and compares what it reads back. Network work is
 * awaited with waitFor, and answers served from memory are asserted at once.
 */
package x9.appx9.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import x9.appx9.com.AppsBuilderApplication.ABResult;

public class BeaconsLocationImagesTest extends AppTestCase {

	@Test
	public void beaconsAreStoredAfterTheBluetoothCheck() throws Exception {
		AppsBuilderMain activity = launch();
		DBBeaconsAdapter db = new DBBeaconsAdapter(app).open();
		// Rows 1 and 3 exist before the sync; the JSON then lists 1 with a new uuid and a new id
		// 2, but not 3.
		db.addBeacon(1, true, "old", 1, 1, 0, 0, "", "", "near", 0);
		db.addBeacon(3, true, "gone", 3, 3, 0, 0, "", "", "near", 0);
		db.close();
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{}],\"beacons\":["
				+ "{\"id\":1,\"enabled\":true,\"uuid\":\"new\",\"major\":10},{\"id\":2,\"enabled\":true,\"uuid\":\"added\"}]}"));

		final ABResult[] result = new ABResult[1];
		// The result comes only after the message bar's button is pressed, so it is null until
		// then.
		app.beacons(activity, r -> result[0] = r);
		assertNull(result[0]);
		assertTrue(shown(activity, R.id.mbContainer));
		activity.findViewById(R.id.mbButton).performClick();
		assertEquals(ABResult.SUCCESS, result[0]);

		Cursor cursor = new DBBeaconsAdapter(app).open().getAllBeacons();
		StringBuilder rows = new StringBuilder();
		while(cursor.moveToNext()) {
			rows.append(cursor.getInt(0)).append(cursor.getString(cursor.getColumnIndex("uuid"))).append(cursor.getInt(cursor.getColumnIndex("enabled"))).append(' ');
		}
		// Each row prints id, uuid and enabled flag: 1 updated to new, 2 added, and 3 kept but
		// disabled, since the JSON no longer lists it.
		assertEquals("1new1 2added1 3gone0 ", rows.toString());
	}

	@Test
	public void locationClientGivesTheLastKnownLocation() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.5);
		location.setTime(System.currentTimeMillis());
		// The fix is fed to the shadow LocationManager before launch, so the client finds it as
		// the last known location.
		shadowOf(manager).simulateLocation(location);
		launch();
		assertNotNull(AppsBuilderApplication.mLocationClient);
		assertEquals(45.5, AppsBuilderApplication.getGoogleServicesLocationClient(app).getLastLocation().getLatitude(), 0);

		// With every provider off, a fresh client gives null; the static client is cleared first
		// so the getter cannot hand back the old one.
		for(String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, false);
		AppsBuilderApplication.mLocationClient = null;
		assertNull(AppsBuilderApplication.getGoogleServicesLocationClient(app));
	}

	@Test
	public void imagesComeFromTheServerThenFromMemory() throws Exception {
		AppsBuilderMain activity = launch();
		String url = app.getString(R.string.baseurl) + "files/placeholder.png";
		final Bitmap[] loaded = new Bitmap[2];
		final boolean[] fromMemory = new boolean[1];
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if(response.getBitmap() != null) loaded[0] = response.getBitmap();
				// Volley's ImageLoader answers with isImmediate set during get(), so a bitmap in
				// that call came from its memory cache.
				fromMemory[0] = isImmediate && response.getBitmap() != null;
			}
			public void onErrorResponse(VolleyError error) {
			}
		};
		AppsBuilderApplication.getImageLoader(activity).get(url, listener);
		waitFor(() -> loaded[0] != null);
		assertEquals(16, loaded[0].getWidth());
		// The first load has to come over the network, and it leaves an images directory in the
		// cache dir.
		assertFalse(fromMemory[0]);
		assertTrue(new File(activity.getCacheDir(), "appsbuilder/1234/images").isDirectory());
		AppsBuilderApplication.getImageLoader(activity).get(url, listener);
		// The second get answers from memory inside the call, so no wait is needed.
		assertTrue(fromMemory[0]);

		// A plain ImageRequest goes through the app's request queue instead of the ImageLoader.
		AppsBuilderApplication.addImageRequest(activity, new ImageRequest(url, new Response.Listener<Bitmap>() {
			public void onResponse(Bitmap bitmap) {
				loaded[1] = bitmap;
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, null));
		waitFor(() -> loaded[1] != null);
		assertEquals(16, loaded[1].getHeight());
	}
}
