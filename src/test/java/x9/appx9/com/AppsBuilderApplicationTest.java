/*
 * Checks AppsBuilderApplication against the local server: push keys take effect only on the next
 * onCreate, init registers the device, the app JSON falls back to the cache file, index paths walk
 * the category tree, feeds are read once, and a stopped server gives a null result.
 */
package x9.appx9.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseInstallation;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import x9.appx9.com.AppsBuilderApplication.ABMode;
import x9.appx9.com.AppsBuilderApplication.ABResult;
import x9.appx9.com.AppsBuilderApplication.DownloadData;

public class AppsBuilderApplicationTest extends AppTestCase {

	@Test
	public void pushKeysTakeEffectAtTheNextStart() throws Exception {
		AppsBuilderApplication.setAppsBuilderId(app, "device-1");
		AppsBuilderApplication.setParseInfo(app, "parse-app", "parse-key");
		AppsBuilderApplication.setUrbanairshipInfo(app, "sender", "ua-key", "ua-secret");
		// onCreate is called again to apply the stored keys, as a new start would.
		app.onCreate();

		SharedPreferences parse = app.getSharedPreferences("com.parse", Context.MODE_PRIVATE);
		assertEquals("parse-app", parse.getString("applicationId", null));
		// The device's appsbuilderid is expected as a one-element array in the stored installation
		// JSON.
		assertEquals("[\"device-1\"]", new JSONObject(parse.getString("installation", "")).getJSONArray("appsbuilderid").toString());
		String services = app.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("services", "");
		// Starting Parse records its installation id as the parse service, which is the id
		// registerDevice sends.
		assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), new JSONObject(services).getString("parse"));
		SharedPreferences airship = app.getSharedPreferences("com.urbanairship", Context.MODE_PRIVATE);
		assertEquals("sender", airship.getString("gcmSender", null));
		assertEquals("ua-key", airship.getString("developmentAppKey", null));
		assertTrue(airship.getBoolean("userNotificationsEnabled", false));

		// With the keys cleared, the Parse application id becomes empty and Urban Airship gets no
		// sender; its preferences are wiped first so that old keys can't pass the check.
		AppsBuilderApplication.setParseInfo(app, null, null);
		AppsBuilderApplication.setUrbanairshipInfo(app, null, null, null);
		airship.edit().clear().commit();
		app.onCreate();
		assertEquals("", parse.getString("applicationId", null));
		assertFalse(airship.contains("gcmSender"));
	}

	@Test
	public void initRegistersTheDeviceAndKeepsItsId() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ABMode[] mode = new ABMode[1];
		app.init(activity, m -> mode[0] = m);
		// The mode is read right after the call, so init must report it synchronously.
		assertEquals(ABMode.RELEASE, mode[0]);
		assertEquals(app.getString(R.string.baseurl), app.getServer());
		assertEquals(1234, AppsBuilderApplication.getAppId(app));
		assertTrue(app.isEnabledBluetoothNotification(app));
		// The id arrives from the registration that init starts on a background thread.
		waitFor(() -> !AppsBuilderApplication.getAppsBuilderId(app).isEmpty());
		String id = AppsBuilderApplication.getAppsBuilderId(app);

		AppsBuilderApplication.setAppsBuilderId(app, "unknown");
		Utilities.registerDevice(activity);
		waitFor(() -> !AppsBuilderApplication.getAppsBuilderId(app).equals("unknown"));
		assertNotEquals(id, AppsBuilderApplication.getAppsBuilderId(app));
		AppsBuilderApplication.setAppsBuilderId(app, id);
		Utilities.registerDevice(activity);
		// The sleep lets the second registration finish, because with the id unchanged no
		// condition can signal that it has.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(id, AppsBuilderApplication.getAppsBuilderId(app));
	}

	@Test
	public void appJsonLoadsFromPreferencesThenCacheFile() throws Exception {
		// appsbuilder/1234 is the folder that the test expects getCacheJsonFile to read for app id
		// 1234.
		File dir = new File(app.getCacheDir(), "appsbuilder/1234");
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "app.json"));
		writer.write("{\"categories\":[{\"name\":\"Cached\"}]}");
		writer.close();
		assertEquals("Cached", AppsBuilderApplication.getJsonApp(app).getJSONArray("categories").getJSONObject(0).getString("name"));
		// the loaded copy was written back to the preferences, which come before the file
		assertTrue(app.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("json", "").contains("Cached"));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// An empty categories array fails the integrity check, while the cached JSON with one
		// category passes it.
		assertEquals(ABResult.FAILED, app.checkForIntegrity(activity, new JSONObject("{\"categories\":[]}")));
		assertEquals(ABResult.SUCCESS, app.checkForIntegrity(activity, AppsBuilderApplication.getJsonApp(app)));
	}

	@Test
	public void categoryTreeFollowsIndexPaths() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{\"name\":\"A\"},{\"name\":\"B\",\"child\":[{\"name\":\"B0\"}]}]}"));
		// Each index picks a child in turn: 1 selects B, then 0 selects B0 in B's child array. A,
		// having no child array, gives null, as does index 5; a null path gives the whole app
		// JSON.
		assertEquals("B0", AppsBuilderApplication.getABCategory(activity, new ArrayList<Integer>(Arrays.asList(1, 0))).getString("name"));
		assertNull(AppsBuilderApplication.getABCategory(activity, new ArrayList<Integer>(Arrays.asList(0, 0))));
		assertNull(AppsBuilderApplication.getABCategory(activity, new ArrayList<Integer>(Arrays.asList(5))));
		assertEquals(AppsBuilderApplication.getJsonApp(app), AppsBuilderApplication.getABCategory(activity, null));

		// The new array becomes the child array of B0, the category at this path, so B00 is
		// reached by 1, 0, 0.
		app.addContentToTree(activity, new ArrayList<Integer>(Arrays.asList(1, 0)), new JSONArray("[{\"name\":\"B00\"}]"));
		assertEquals("B00", AppsBuilderApplication.getABCategory(activity, new ArrayList<Integer>(Arrays.asList(1, 0, 0))).getString("name"));
	}

	@Test
	public void feedIsReadOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// setNextFeed returns the preference key it stored the feed under, and getFeed removes
		// that key as it reads.
		String key = app.setNextFeed(activity, new JSONObject("{\"title\":\"feed\"}"));
		assertEquals("feed", app.getFeed(activity, key).getString("title"));
		assertFalse(app.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).contains(key));
	}

	@Test
	public void unreachableServerGivesNullResult() throws Exception {
		// With the server stopped the connection fails, yet the listener still runs, with a null
		// _result.
		server.stop();
		final DownloadData[] response = new DownloadData[1];
		Utilities.getRemoteFile(app, app.getString(R.string.baseurl) + "device", null, r -> response[0] = r, false);
		waitFor(() -> response[0] != null);
		assertNull(response[0]._result);
	}
}
