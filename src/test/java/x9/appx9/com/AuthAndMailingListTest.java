/*
 * Checks the login prompt, the mailing-list prompt and the message bar of AppsBuilderApplication
 * through the app instance and local server that the base class holds. Each test sets app JSON
 * with setJsonApp to turn a feature on or off, and calls the entry point with a lambda that stores
 * its ABResult in a one-element array, where null means the callback has not fired. It then fills
 * fields, presses buttons and reads the message bar. Results that depend on the server are awaited
 * with waitFor, while checks made on the device are asserted at once.
 */
package x9.appx9.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import x9.appx9.com.AppsBuilderApplication.ABResult;
import x9.appx9.com.Other.MessageBar;

public class AuthAndMailingListTest extends AppTestCase {

	/**
	 * The auth object has no enable flag; its presence alone turns the login on, unlike the
	 * enable:false JSON used further down.
	 */
	private static final String AUTH_APP = "{\"categories\":[{\"name\":\"A\"}],\"pageoption\":{\"auth\":{}}}";

	/**
	 * Both the login and the mailing-list prompts confirm with R.id.yes; the server check that
	 * follows is asynchronous, so callers wait for its outcome.
	 */
	private static void login(Activity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.yes).performClick();
	}

	/**
	 * Validation and server messages both end up in this bar.
	 */
	private static String bar(Activity activity) {
		return text(activity.getWindow().getDecorView(), R.id.mbMessage);
	}

	@Test
	public void loginIsCheckedByTheServer() throws Exception {
		final AppsBuilderMain activity = launch();
		AppsBuilderApplication.setJsonApp(app, new JSONObject(AUTH_APP));
		final ABResult[] result = new ABResult[1];
		// With the last argument false and nobody logged in, the prompt opens and main becomes
		// INVISIBLE, not GONE.
		app.checkAuthApp(activity, activity.findViewById(R.id.main), AppsBuilderApplication.getJsonApp(app), r -> result[0] = r, false);
		assertTrue(shown(activity, R.id.login));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main).getVisibility());

		// Empty fields are refused on the device, so the message is there without waiting.
		login(activity, "", "");
		assertEquals("Please insert email and password.", bar(activity));
		// A wrong password goes to the server, whose reply text shows in the bar, so it is
		// awaited; the callback must stay unfired.
		login(activity, "user@example.com", "wrong");
		waitFor(() -> bar(activity).equals("Wrong email or password."));
		assertTrue(shown(activity, R.id.login));
		assertNull(result[0]);

		login(activity, "user@example.com", "secret");
		waitFor(() -> result[0] == ABResult.SUCCESS);
		assertTrue(shown(activity, R.id.main));
		assertFalse(shown(activity, R.id.login));
		// A successful login stores a timeout, which logout later puts back to -1.
		assertNotEquals(-1, app.getTimeoutAuthentication(app));
		assertTrue(app.getButtonLogoutEnabled(app));

		// logged in: passes at once, unless forced
		result[0] = null;
		app.checkAuthApp(activity, activity.findViewById(R.id.main), AppsBuilderApplication.getJsonApp(app), r -> result[0] = r, false);
		assertEquals(ABResult.SUCCESS, result[0]);
		result[0] = null;
		// Forcing reopens the prompt even though the login is still valid, and the callback waits
		// until the prompt is answered.
		app.checkAuthApp(activity, activity.findViewById(R.id.main), AppsBuilderApplication.getJsonApp(app), r -> result[0] = r, true);
		assertNull(result[0]);
		assertTrue(shown(activity, R.id.login));
	}

	@Test
	public void withoutAuthThereIsNoLogin() throws Exception {
		// A plain Activity is enough, since with auth disabled no login view is ever added.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{}],\"pageoption\":{\"auth\":{\"enable\":false}}}"));
		final ABResult[] result = new ABResult[1];
		app.checkAuthApp(activity, new View(activity), AppsBuilderApplication.getJsonApp(app), r -> result[0] = r, false);
		assertEquals(ABResult.SUCCESS, result[0]);
		assertNull(activity.findViewById(R.id.login));

		// checkForAuth keeps the logout button on while pageoption has an auth object, even one
		// with enable false, and turns it off only once auth is gone.
		app.setButtonLogout(app, true, false);
		app.checkForAuth(activity);
		assertTrue(app.getButtonLogoutEnabled(app));
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{}],\"pageoption\":{}}"));
		app.checkForAuth(activity);
		assertFalse(app.getButtonLogoutEnabled(app));
	}

	@Test
	public void logoutFromTheMenuAsksForTheLoginAgain() throws Exception {
		final AppsBuilderMain activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		// Without auth in the JSON the menu has no logout item.
		activity.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(AppsBuilderApplication.MENU_LOGOUT));

		AppsBuilderApplication.setJsonApp(app, new JSONObject(AUTH_APP));
		// The timeout and the logout flag are set by hand so that the app counts as logged in and
		// the menu offers MENU_LOGOUT.
		app.setTimeoutAuthentication(app);
		app.setButtonLogout(app, true, false);
		activity.onPrepareOptionsMenu(menu);
		// Logout is handled, so true comes back; the prompt then appears asynchronously, and the
		// timeout and button flag are reset.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(AppsBuilderApplication.MENU_LOGOUT)));
		waitFor(() -> shown(activity, R.id.login));
		assertEquals(-1, app.getTimeoutAuthentication(app));
		assertFalse(app.getButtonLogoutEnabled(app));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main).getVisibility());
	}

	@Test
	public void mailingListKeepsAValidEmail() throws Exception {
		final AppsBuilderMain activity = launch();
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{}],\"mailinglist\":{\"enable\":true,\"message\":\"Join us\",\"message_thx\":\"Thanks\"}}"));
		final ABResult[] result = new ABResult[1];
		app.mailingList(activity, r -> result[0] = r);
		assertTrue(shown(activity, R.id.login));
		assertTrue(shown(activity, R.id.email));
		assertEquals("Join us", text(activity.findViewById(R.id.login), R.id.message));

		// An empty string and text that is not shaped like an email are refused alike, and the
		// prompt stays open.
		for(String email : new String[] {"", "not-an-email"}) {
			((EditText) activity.findViewById(R.id.email)).setText(email);
			activity.findViewById(R.id.yes).performClick();
			assertEquals("Please insert a valid email.", bar(activity));
			assertTrue(shown(activity, R.id.login));
		}
		((EditText) activity.findViewById(R.id.email)).setText("fan@example.com");
		activity.findViewById(R.id.yes).performClick();
		// A valid email closes the prompt and shows the thanks text at once; the callback waits
		// for the bar's button, and the email reaches the server later.
		assertFalse(shown(activity, R.id.login));
		assertEquals("Thanks", bar(activity));
		assertNull(result[0]);
		activity.findViewById(R.id.mbButton).performClick();
		assertEquals(ABResult.SUCCESS, result[0]);
		waitFor(() -> server.getMailingList().contains("fan@example.com"));

		// answered: no prompt again
		result[0] = null;
		// Once answered, mailingList reports SUCCESS right away without prompting.
		app.mailingList(activity, r -> result[0] = r);
		assertEquals(ABResult.SUCCESS, result[0]);
	}

	@Test
	public void decliningTheMailingListAnswersIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppsBuilderApplication.setJsonApp(app, new JSONObject("{\"categories\":[{}],\"mailinglist\":{\"enable\":true}}"));
		final ABResult[] result = new ABResult[1];
		app.mailingList(activity, r -> result[0] = r);
		// Declining counts as an answer: the callback fires at once and the registered flag
		// becomes true.
		activity.findViewById(R.id.no).performClick();
		assertEquals(ABResult.SUCCESS, result[0]);
		assertTrue(app.getMailingListRegistered());
		assertFalse(shown(activity, R.id.login));
	}

	@Test
	public void messageBarIsAddedOnceAndHidesOnClick() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		// Called twice, yet only one child is added to the content view.
		app.getAbMessageBar(activity, false);
		MessageBar bar = app.getAbMessageBar(activity, false);
		assertEquals(children + 1, content.getChildCount());

		final boolean[] clicked = new boolean[1];
		bar.show("Hello", "GO", -1, () -> clicked[0] = true);
		assertTrue(shown(activity, R.id.mbContainer));
		assertEquals("GO", text(content, R.id.mbButton));
		// Pressing the bar's button runs the given action and hides the bar.
		activity.findViewById(R.id.mbButton).performClick();
		assertTrue(clicked[0]);
		assertFalse(shown(activity, R.id.mbContainer));
	}
}
