/*
 * Base for the Robolectric tests. Before each test it resets the application's static fields and
 * starts an AppServer on the port of R.string.baseurl, serving stubs/appserver/data.json; it stops
 * the server afterwards. Since getRemoteFile answers from a real thread and then posts to the main
 * looper, tests poll with waitFor, which advances that looper. launch builds the main activity and
 * waits until the promo popup shows.
 */
package x9.appx9.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * Runs each test with the stand-in server on baseurl's port, serving the sample data in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected AppsBuilderApplication app;
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		app = (AppsBuilderApplication) RuntimeEnvironment.getApplication();
		// The app keeps these in static fields, which outlive a test
		for(String name : new String[] {"jsonApp", "APP_ID", "mLocationClient"}) {
			Field field = AppsBuilderApplication.class.getDeclaredField(name);
			field.setAccessible(true);
			// int fields go back to 0 and the others to null, because Field.set can't store null
			// into a primitive.
			field.set(null, field.getType() == int.class ? (Object) 0 : null);
		}
		server = new AppServer(new File("stubs/appserver/data.json"), URI.create(app.getString(R.string.baseurl)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs what the main thread is given, its clock going on, until the condition holds.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while(true) {
			// Idling for 10 ms runs posted callbacks and any that fall due, while the sleep gives
			// the download threads time to post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if(condition.getAsBoolean()) return;
			// The 10-second deadline is real time, so a hung request fails the test instead of
			// blocking it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * The main screen of the sample app, once its start has reached the promo popup.
	 */
	protected AppsBuilderMain launch() throws InterruptedException {
		final AppsBuilderMain activity = Robolectric.buildActivity(AppsBuilderMain.class).setup().get();
		waitFor(() -> shown(activity, R.id.promopopupContainer));
		return activity;
	}

	protected static boolean shown(android.app.Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
