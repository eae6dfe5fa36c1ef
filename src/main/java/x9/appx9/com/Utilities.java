/*
 * Static helpers shared by the screens. getRemoteFile runs each HTTP call on a new thread and
 * posts the body back to the main thread; the registration, login and logout calls build form data
 * on top of it. Push service ids are kept as one JSON object in the shared preferences, so that
 * registerDevice can send them all as form fields. The login flow puts a login view over the
 * screen, hides the guarded view and reports SUCCESS or FAILED through OnABAuthListener.
 */
package x9.appx9.com;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import x9.appx9.com.AppsBuilderApplication.ABResult;
import x9.appx9.com.AppsBuilderApplication.DownloadData;
import x9.appx9.com.AppsBuilderApplication.OnABAuthListener;
import x9.appx9.com.AppsBuilderApplication.OnAsyncDownloadCompleteListener;
import x9.appx9.com.AppsBuilderApplication.OnSuccessListener;
import x9.appx9.com.Other.MessageBar;

/**
 * Static helpers: remote calls, device registration, the login view and the device checks
 *
 */
public class Utilities {

	/**
	 * Tag reference for debugging
	 */
	private static final String TAG = "Utilities";
	
	/**
	 * Name of the cached app JSON in the app cache folder
	 */
	private static final String CACHE_JSON_FILE = "app.json";
	
	/**
	 * Connect and read timeout of remote calls
	 */
	private static final int TIMEOUT = 15000;
	
	/**
	 * Queue of file downloads, named by OnAsyncDownloadQueueCompleteListener
	 */
	public static class FileRequestQueue {
	}
	
	/**************************************************************************
	 * REMOTE CALLS
	 ************************************************************************** 
	 */
	
	/**
	 * Fetches the url on a thread of its own: a POST of data, form-encoded, when it is not null,
	 * else a GET. The listener, when there is one, gets the body on the main thread, or null when
	 * the call fails. Every caller passes false as the last argument, which changes nothing here.
	 */
	public static void getRemoteFile(Context context, final String url, final HashMap<String, String> data, final OnAsyncDownloadCompleteListener listener, boolean flag) {
		// There is a new thread for every call, with no queue or limit, so calls run in parallel
		// and their listeners may fire in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DownloadData response = new DownloadData();
				response._result = download(url, data);
				
				if(listener != null) {
					// The handler is bound to the main looper, so listeners may touch views
					// directly.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onAsyncDownloadComplete(response);
						}
					});
				}
			}
		}).start();
	}
	
	private static String download(String url, HashMap<String, String> data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// TIMEOUT is in milliseconds, so a connect or a read that stalls for 15 seconds
			// throws, and the listener then gets null.
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			
			// Keys and values are URL-encoded as UTF-8 and joined with '&', and a null value is
			// sent as empty: {email=a@b, pw=null} becomes email=a%40b&pw= in HashMap order.
			if(data != null) {
				StringBuilder body = new StringBuilder();
				for(Map.Entry<String, String> entry : data.entrySet()) {
					if(body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			
			// Any status other than 200, such as 201 or 404, yields null just as a network failure
			// does, so callers can't tell the two apart.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			return readStream(connection.getInputStream());
			
		} catch (IOException e) {
			// MalformedURLException is an IOException, so a bad url also ends here with null.
			Log.e(TAG, "Remote call failed: " + url, e);
			return null;
		} finally {
			// Disconnect runs on every path, after the body has been read fully into memory.
			if(connection != null) connection.disconnect();
		}
	}
	
	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until read returns -1; the bytes are decoded only once all have
			// been collected, so a UTF-8 character split across two chunks stays whole.
			for(int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
	
	/**
	 * The JSON object of a response body, or null when there is none
	 */
	static JSONObject parseResponse(DownloadData response) {
		try {
			// Catching Exception covers both a failed download, whose _result is null, and a body
			// that is not a JSON object, such as a JSON array.
			return new JSONObject(response._result);
		} catch (Exception e) {
			Log.e(TAG, "Invalid response", e);
			return null;
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null result means there is no active network at all; an active network that is not yet
		// connected also counts as unavailable.
		return network != null && network.isConnected();
	}
	
	/**************************************************************************
	 * DEVICE REGISTRATION
	 ************************************************************************** 
	 */
	
	/**
	 * Sends this device's appsbuilderid and the ids of its push services to the server, and
	 * stores the appsbuilderid that the server answers.
	 */
	public static void registerDevice(final Activity activity) {
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		HashMap<String, String> data = new HashMap<String, String>();
		// The current id is sent along; the tests expect an unknown id to be answered with a new
		// one and a known id to come back unchanged.
		data.put("appsbuilderid", AppsBuilderApplication.getAppsBuilderId(activity));
		data.put("app_id", String.valueOf(AppsBuilderApplication.getAppId(activity)));
		
		JSONObject services = getServices(activity);
		// Each stored service becomes a form field of its own, so {"parse":"abc"} adds parse=abc;
		// a service named appsbuilderid or app_id would replace that field.
		for(Iterator<String> keys = services.keys(); keys.hasNext(); ) {
			String service = keys.next();
			data.put(service, services.optString(service));
		}
		
		getRemoteFile(activity, app.getServer() + activity.getString(R.string.register_device), data, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				JSONObject answer = parseResponse(response);
				// An empty or failed answer leaves the stored id unchanged.
				if(answer != null && !TextUtils.isEmpty(answer.optString("appsbuilderid"))) {
					AppsBuilderApplication.setAppsBuilderId(activity, answer.optString("appsbuilderid"));
				}
			}
		}, false);
	}
	
	/**
	 * Keeps the id of a running push service, for registerDevice to send
	 */
	public static void setServiceEvent(Context context, String service, String id) {
		JSONObject services = getServices(context);
		try {
			// put on an existing name replaces the old id, so each service keeps only its latest
			// id.
			services.put(service, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes at once, so a registerDevice started right after this reads the new id.
		preferences(context).edit().putString("services", services.toString()).commit();
	}
	
	private static JSONObject getServices(Context context) {
		try {
			// A missing or corrupt entry yields an empty object, so callers never receive null.
			return new JSONObject(preferences(context).getString("services", "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
	
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/**************************************************************************
	 * APP JSON
	 ************************************************************************** 
	 */
	
	/**
	 * The cached app JSON file in the app cache folder, "" when there is none
	 */
	public static String getCacheJsonFile(Context context) {
		// The folder is the path_cache format filled with the app_id resource, under the app's
		// cache directory.
		String appCacheDir = String.format(context.getString(R.string.path_cache), context.getString(R.string.app_id));
		File file = new File(new File(context.getCacheDir(), appCacheDir), CACHE_JSON_FILE);
		try {
			return readStream(new FileInputStream(file));
		} catch (IOException e) {
			return "";
		}
	}
	
	public static JSONObject getMailingListEnabled(Activity activity) {
		JSONObject json = AppsBuilderApplication.getJsonApp(activity);
		// Null both when no app JSON is available and when it has no mailinglist object.
		return json == null ? null : json.optJSONObject("mailinglist");
	}
	
	/**************************************************************************
	 * USER AUTHENTICATION
	 ************************************************************************** 
	 */
	
	/**
	 * A user already logged in passes at once, unless force. Otherwise the view stays hidden
	 * while the login view asks for email and password, until the server accepts them.
	 */
	public static void checkForAppAuth(final Activity activity, final View view, final OnABAuthListener listener, boolean force) {
		final AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// A timeout of -1 means that no login is stored; force ignores a stored login, as after a
		// logout.
		if(!force && app.getTimeoutAuthentication(activity) != -1) {
			listener.onAuthListener(ABResult.SUCCESS);
			return;
		}
		
		// INVISIBLE, unlike GONE, keeps the guarded view's place in the layout while the login
		// view covers it.
		view.setVisibility(View.INVISIBLE);
		final View login = inflateLoginView(activity);
		prepareDialogStyle(activity, login);
		((TextView) login.findViewById(R.id.message)).setText("Please log in.");
		final EditText emailView = (EditText) login.findViewById(R.id.email);
		final EditText passwordView = (EditText) login.findViewById(R.id.password);
		// The password field is shown by prepareRunnableAuth, which is called with password true.
		emailView.setVisibility(View.VISIBLE);
		
		final Runnable yesClick = new Runnable() {
			@Override
			public void run() {
				hideSoftwareKeyboard(activity);
				final MessageBar mMessageBar = app.getAbMessageBar(activity, false);
				String email = emailView.getText().toString();
				String password = passwordView.getText().toString();
				
				// Empty fields stop here without a request, and the login view stays open for
				// another try.
				if(TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
					mMessageBar.show("Please insert email and password.", "OK", -1, null);
					return;
				}
				
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("email", email);
				data.put("password", password);
				data.put("appsbuilderid", AppsBuilderApplication.getAppsBuilderId(activity));
				String url = app.getServer() + String.format(activity.getString(R.string.auth_login), AppsBuilderApplication.getAppId(activity));
				
				getRemoteFile(activity, url, data, new OnAsyncDownloadCompleteListener() {
					@Override
					public void onAsyncDownloadComplete(DownloadData response) {
						JSONObject answer = parseResponse(response);
						// A null answer means a network or HTTP failure; when success is false,
						// the view stays open and the server's message explains why, so the user
						// can retry.
						if(answer == null) {
							mMessageBar.show("Check your internet connection", "OK", -1, null);
							
						} else if(!answer.optBoolean("success")) {
							mMessageBar.show(answer.optString("message"), "RETRY", -1, null);
							
						} else {
							// The guarded view is made visible before the listener runs, so the
							// caller continues with the screen already shown.
							app.setTimeoutAuthentication(activity);
							app.setButtonLogout(activity, true, false);
							login.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							listener.onAuthListener(ABResult.SUCCESS);
						}
					}
				}, false);
			}
		};
		
		final Runnable noClick = new Runnable() {
			@Override
			public void run() {
				// prepareRunnableAuth has already hidden the login view; the caller decides what
				// FAILED means, and AppsBuilderMain finishes.
				listener.onAuthListener(ABResult.FAILED);
			}
		};
		
		prepareRunnableAuth(activity, login, yesClick, noClick, true);
	}
	
	/**
	 * Tells the server, clears the login state and the logout button, and hands the answer on.
	 */
	public static void logout(final Activity activity, final OnAsyncDownloadCompleteListener callback) {
		final AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("appsbuilderid", AppsBuilderApplication.getAppsBuilderId(activity));
		String url = app.getServer() + String.format(activity.getString(R.string.auth_logout), AppsBuilderApplication.getAppId(activity));
		
		getRemoteFile(activity, url, data, new OnAsyncDownloadCompleteListener() {
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				// This runs whatever the server answered, even on a failed call, so a logout
				// always clears the local login state.
				preferences(activity).edit().remove("auth_timeout").commit();
				app.setButtonLogout(activity, false, false);
				if(callback != null) callback.onAsyncDownloadComplete(response);
			}
		}, false);
	}
	
	/**
	 * Adds the login view to the activity's content, in place of an earlier one
	 */
	public static View inflateLoginView(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only one login view exists at a time, so that ids such as R.id.email find the new fields
		// and not stale ones.
		View previous = content.findViewById(R.id.login);
		if(previous != null) content.removeView(previous);
		
		View view = activity.getLayoutInflater().inflate(R.layout.login, content, false);
		content.addView(view);
		return view;
	}
	
	/**
	 * Shows the view as a dialog over the screen
	 */
	public static void prepareDialogStyle(Activity activity, View view) {
		// A clickable view takes the touches itself, so taps don't reach the screen beneath it.
		view.setClickable(true);
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
	}
	
	/**
	 * The yes button runs yesClick; the no button hides the view and runs noClick. The password
	 * field shows when password is true.
	 */
	public static void prepareRunnableAuth(Activity activity, final View view, final Runnable yesClick, final Runnable noClick, boolean password) {
		view.findViewById(R.id.password).setVisibility(password ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yesClick.run();
			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The yes button does not hide the view; yesClick decides when, as the login does
				// only after success.
				view.setVisibility(View.GONE);
				noClick.run();
			}
		});
	}
	
	public static void hideSoftwareKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass.
		if(focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
	
	/**************************************************************************
	 * BLUETOOTH
	 ************************************************************************** 
	 */
	
	/**
	 * Reports whether Bluetooth is on. When it is off and the notice is on, the message bar first
	 * asks the user to turn it on, and the report comes on its click.
	 */
	public static void verifyBluetooth(Activity activity, final OnSuccessListener listener) {
		AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
		// The notice needs Bluetooth to be off and notifications enabled; the tap on OK checks the
		// adapter again, so turning Bluetooth on before tapping reports true.
		if(!isBluetoothEnabled() && app.isEnabledBluetoothNotification(activity)) {
			app.getAbMessageBar(activity, false).show("Turn on Bluetooth to receive the messages of nearby places.", "OK", -1, new MessageBar.OnMessageClickListener() {
				@Override
				public void onMessageClick() {
					listener.callback(isBluetoothEnabled());
				}
			});
		} else {
			listener.callback(isBluetoothEnabled());
		}
	}
	
	private static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth, which counts as off.
		return adapter != null && adapter.isEnabled();
	}
}
