/*
 * Drives AppsBuilderMain under Robolectric and checks what the user sees: the promo popup, then
 * the category list, on a normal start; the stored app JSON when the server is stopped; and only
 * the message bar when the activity starts from a push intent. Results that arrive asynchronously
 * are awaited with waitFor before they are compared.
 */
package x9.appx9.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppsBuilderMainTest extends AppTestCase {

	/**
	 * The start as a user sees it; the README's start command runs this test and prints the screen.
	 */
	@Test
	public void startShowsPromoThenCategories() throws Exception {
		final AppsBuilderMain activity = launch();
		View popup = activity.findViewById(R.id.promopopupContainer);
		// Robolectric draws nothing, so the promo is read back as the HTML last handed to the
		// WebView's shadow.
		String promo = shadowOf((WebView) popup.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
		System.out.println("Promo popup: " + promo);
		assertEquals("<p>Welcome to the sample app</p>", promo);

		popup.findViewById(R.id.mbButton).performClick();
		assertFalse(shown(activity, R.id.promopopupContainer));
		// The category list fills in asynchronously, so the test polls until it has text before
		// comparing it.
		waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.categories).isEmpty());
		System.out.println("Main screen:\n" + text(activity.getWindow().getDecorView(), R.id.categories));
		assertEquals("News\nEvents\nContacts", text(activity.getWindow().getDecorView(), R.id.categories));
		assertTrue(shown(activity, R.id.main));
	}

	@Test
	public void serverDownUsesStoredAppJson() throws Exception {
		server.stop();
		// The stored JSON is set before the activity is built, so it is already there when startup
		// finds no server.
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{\"name\":\"Stored\"}]}"));
		final AppsBuilderMain activity = Robolectric.buildActivity(AppsBuilderMain.class).setup().get();
		waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.categories).isEmpty());
		assertEquals("Stored", text(activity.getWindow().getDecorView(), R.id.categories));
	}

	@Test
	public void pushIntentShowsTheMessageOnly() throws Exception {
		Intent intent = new Intent(app, AppsBuilderMain.class).putExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT, "Sale today");
		AppsBuilderMain activity = Robolectric.buildActivity(AppsBuilderMain.class, intent).setup().get();
		assertTrue(shown(activity, R.id.mbContainer));
		assertEquals("Sale today", text(activity.getWindow().getDecorView(), R.id.mbMessage));
		// Sleeping and then idling the main looper lets delayed main-thread work run, so a promo
		// popup that opened late would fail the next check.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(shown(activity, R.id.promopopupContainer));
		assertEquals("", AppsBuilderApplication.getAppsBuilderId(app));
	}
}
