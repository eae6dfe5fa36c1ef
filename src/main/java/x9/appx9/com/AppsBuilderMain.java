/*
 * Launcher screen that drives the start. The application's init reports a mode: a push launch only
 * shows the notification text, and any other mode downloads the app JSON, then runs
 * authentication. After a normal login, the mailing list, promo popup and beacons steps run one
 * after another, each started from the previous step's callback, and only then are the category
 * names listed. A logout from the options menu reruns authentication in forced mode, which skips
 * those steps.
 */
package x9.appx9.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import x9.appx9.com.AppsBuilderApplication.ABMode;
import x9.appx9.com.AppsBuilderApplication.ABResult;
import x9.appx9.com.AppsBuilderApplication.DownloadData;
import x9.appx9.com.AppsBuilderApplication.OnABAuthListener;
import x9.appx9.com.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import x9.appx9.com.AppsBuilderApplication.OnJobCompleteListener;

/**
 * Launcher activity: loads the app JSON, runs the startup sequence and shows the top-level
 * categories
 *
 */
public class AppsBuilderMain extends Activity {

	/**
	 * Receives the mode that AppsBuilderApplication.init settles on; onCreate branches on it.
	 */
	public interface OnABModeListener {
		public void callback(ABMode mode);
	}
	
	private AppsBuilderApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (AppsBuilderApplication) getApplication();
		
		app.init(this, new OnABModeListener() {
			@Override
			public void callback(ABMode mode) {
				if(mode == ABMode.PUSH) {
					// The push text comes from the launching intent's extra; -1 hides the bar's
					// icon, and a null listener means OK only hides the bar.
					String message = getIntent().getStringExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT);
					app.getAbMessageBar(AppsBuilderMain.this, true).show(message, "OK", -1, null);
				} else {
					loadApp();
				}
			}
		});
	}
	
	/**
	 * The server's app JSON is stored when it is whole; otherwise the stored copy is used.
	 */
	private void loadApp() {
		// The app_json string is a format pattern that takes the app id and is appended to the
		// server base.
		String url = app.getServer() + String.format(getString(R.string.app_json), AppsBuilderApplication.getAppId(this));
		Utilities.getRemoteFile(this, url, null, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				JSONObject json = Utilities.parseResponse(response);
				
				// Only a download that passes the integrity check replaces the stored JSON; a bad
				// or failed download with no stored copy stops the start here, with the message
				// left on screen.
				if(app.checkForIntegrity(AppsBuilderMain.this, json) == ABResult.SUCCESS) {
					AppsBuilderApplication.setJsonApp(AppsBuilderMain.this, json);
				} else if(AppsBuilderApplication.getJsonApp(AppsBuilderMain.this) == null) {
					app.getAbMessageBar(AppsBuilderMain.this, true).show("Check your internet connection", "OK", -1, null);
					return;
				}
				
				app.checkForAuth(AppsBuilderMain.this);
				checkAuth(false);
			}
		}, false);
	}
	
	/**
	 * At the start a login is followed by the mailing list, the promo popup and the beacons, then
	 * the categories. A forced login, after a logout, only shows the screen again.
	 */
	private void checkAuth(final boolean force) {
		app.checkAuthApp(this, findViewById(R.id.main), AppsBuilderApplication.getJsonApp(this), new OnABAuthListener() {
			@Override
			public void onAuthListener(ABResult response) {
				if(response == ABResult.FAILED) {
					finish();
				} else if(!force) {
					app.mailingList(AppsBuilderMain.this, new OnJobCompleteListener() {
						@Override
						public void callback(ABResult response) {
							app.promoPopup(AppsBuilderMain.this, new OnJobCompleteListener() {
								@Override
								public void callback(ABResult response) {
									app.beacons(AppsBuilderMain.this, new OnJobCompleteListener() {
										@Override
										public void callback(ABResult response) {
											showCategories();
										}
									});
								}
							});
						}
					});
				}
			}
		}, force);
	}
	
	private void showCategories() {
		JSONArray categories = AppsBuilderApplication.getJsonApp(this).optJSONArray("categories");
		StringBuilder names = new StringBuilder();
		// The null check lets a JSON without a categories array show an empty list; names are
		// joined one per line, so A and B become "A\nB".
		for(int i = 0; categories != null && i < categories.length(); i++) {
			if(i > 0) names.append('\n');
			names.append(categories.optJSONObject(i).optString("name"));
		}
		((TextView) findViewById(R.id.categories)).setText(names);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removing before re-adding keeps at most one Logout item however often the menu is
		// prepared, and drops it once logout is disabled.
		menu.removeItem(AppsBuilderApplication.MENU_LOGOUT);
		if(app.getButtonLogoutEnabled(this)) {
			menu.add(Menu.NONE, AppsBuilderApplication.MENU_LOGOUT, Menu.NONE, "Logout");
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == AppsBuilderApplication.MENU_LOGOUT) {
			app.logout(this, new OnAsyncDownloadCompleteListener() {
				@Override
				public void onAsyncDownloadComplete(DownloadData response) {
					checkAuth(true);
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
