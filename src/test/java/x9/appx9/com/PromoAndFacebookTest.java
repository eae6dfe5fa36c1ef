/*
 * Checks two app flows that end in an ABResult callback: the promo popup when the server is down,
 * and Facebook sign-in through the stub Session. The sign-in test runs in order: first login with
 * a new token, a later login reusing the kept token, logout, a failed attempt without network, and
 * a fresh login once the network is back. Server-side effects, such as the stored user profile,
 * are awaited with waitFor.
 */
package x9.appx9.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;

import x9.appx9.com.AppsBuilderApplication.ABResult;

public class PromoAndFacebookTest extends AppTestCase {

	@Test
	public void promoCallsBackAtOnceWhenTheServerFails() throws Exception {
		AppsBuilderMain activity = launch();
		// The popup opened at launch is hidden first, so the final check shows promoPopup did not
		// reopen it.
		activity.findViewById(R.id.promopopupContainer).setVisibility(android.view.View.GONE);
		server.stop();
		final ABResult[] result = new ABResult[1];
		// With the server stopped, the promo request fails and the flow still reports SUCCESS.
		app.promoPopup(activity, r -> result[0] = r);
		waitFor(() -> result[0] == ABResult.SUCCESS);
		assertFalse(shown(activity, R.id.promopopupContainer));
	}

	@Test
	public void facebookSignInRegistersTheTokenAndKeepsIt() throws Exception {
		AppsBuilderMain activity = launch();
		final ABResult[] result = new ABResult[1];
		// The stub Session opens on the calling thread, so the callback has fired when the call
		// returns.
		app.facebookLoginClicked(activity, "fb-app", null, r -> result[0] = r);
		assertEquals(ABResult.SUCCESS, result[0]);
		assertTrue(app.getFacebookAuthenticate());
		final String token = Session.getActiveSession().getAccessToken();
		// The token reaches the server asynchronously, and the profile kept on the device carries
		// that same token.
		waitFor(() -> app.enabledUserProfile(app));
		assertEquals(token, new JSONObject(app.getUserProfile(app)).getString("token"));

		// a later login loads the kept token
		result[0] = null;
		app.facebookLoginClicked(activity, "fb-app", null, r -> result[0] = r);
		assertEquals(ABResult.SUCCESS, result[0]);
		assertEquals(token, Session.getActiveSession().getAccessToken());

		app.onClickLogout(activity);
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(app.getFacebookAuthenticate());

		// no network: nothing opens
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Dropping the active network makes the login show a connection message and open no
		// session.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		result[0] = null;
		app.facebookLoginClicked(activity, "fb-app", null, r -> result[0] = r);
		assertEquals(null, result[0]);
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals("Check your internet connection", text(activity.getWindow().getDecorView(), R.id.mbMessage));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.facebookLoginClicked(activity, "fb-app", null, r -> result[0] = r);
		// With the network back, the new session carries a token other than the first.
		assertNotEquals(token, Session.getActiveSession().getAccessToken());
	}
}
