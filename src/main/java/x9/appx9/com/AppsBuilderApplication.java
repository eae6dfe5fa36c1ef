/*
 * Holds process-wide setup for the app: push services are registered when the process starts, and
 * init then decides on each launch whether the app runs as a push-opened, demo or release app.
 * Most settings live in one private SharedPreferences file named by AB_SHARED_PREFERENCES. Several
 * values are also kept in static fields so static helpers can read them without an instance: the
 * app JSON, app id, demo flag, image queue and loader, and location client. The app JSON from
 * getJsonApp drives category lookups, the auth and mailing-list popups and the beacon sync into a
 * local database. The object is also the Facebook session status callback, so facebookLoginClicked
 * stores the activity and listener that call later uses.
 */
package x9.appx9.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.location.LocationClient;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x9.appx9.com.Other.MessageBar;

/**
 * Singleton class to load AppsBuilder infos
 *
 */
public class AppsBuilderApplication extends Application implements Session.StatusCallback {

	/**
	 * Tag reference for debugging
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "AppsBuilderApplication";

	/**************************************************************************
	 * GLOBAL REFERENCES
	 ************************************************************************** 
	 */

	/**
	 * Feeds reference 
	 */
	private JSONObject feeds; 
	
	/**
	 * demo/release variable
	 */
	private static boolean demo;
	
	/**
	 * Float menu
	 */
	private boolean isLayoutFixedMenu;
	
	/**
	 * Tab fixed reference and slide tab
	 */
	private boolean isLayoutTab, isLayoutTabSlide;
	
	/**
	 * StatusCallback Facebook
	 */
	public boolean facebookSessionStarted = false;
	/**
	 * Listener saved by facebookLoginClicked and invoked from facebookView with SUCCESS once the
	 * session reports it is open; it is null until a login has been started.
	 */
	private OnABAuthListener authCallback;
	/**
	 * Activity from the latest facebookLoginClicked; the background registration thread in
	 * facebookView uses it to reach the Application and to format the app id into the register
	 * URL.
	 */
	private Activity activity;

    /**************************************************************************
	 * GLOBAL AB SHARED PREFERENCES
	 ************************************************************************** 
	 */
	public static final String AB_SHARED_PREFERENCES = "x9.appx9.com.AB_SHARED_PREFERENCES";
	
	/**************************************************************************
	 * GLOBAL BROADCAST ACTION
	 ************************************************************************** 
	 */
	public static final String AB_BEACONS_SERVICES = "x9.appx9.com.intent.action.beacons_services";
	
	/**************************************************************************
	 * GLOBAL BROADCAST ACTION FOR SERVICES RUNNING IN BACKGROUND
	 ************************************************************************** 
	 */
	public static final String AB_SERVICES = "x9.appx9.com.intent.action.services";
	
	/**************************************************************************
	 * PUSH NOTIFICATION INTENT EXTRA
	 ************************************************************************** 
	 */
	public static final String AB_NOTIFICATION_PUSH_INTENT = "x9.appx9.com.PUSH_INTENT";
	
	/**************************************************************************
	 * GLOBAL BROADCAST ACTION
	 ************************************************************************** 
	 */
	public static final String AB_BROADCAST = "x9.appx9.com.intent.action.broadcast";
	
	/**************************************************************************
	 * MAIN SERVER SERVICES BROADCAST ACTION
	 ************************************************************************** 
	 */
	public static final String AB_SERVER_SERVICES = "com.appsbuilder.intent.action.background_services";
	
	/**************************************************************************
	 * GLOBAL MENU SETTINGS ID
	 ************************************************************************** 
	 */
	public static final int MENU_PROFILE = 0x00FFFFF2; //16777202
	public static final int MENU_LOGOUT  = 0x00FFFFF1; //16777201
	
	/**
	 * Integer codes for notification kinds; the audio and push values differ only by this number.
	 */
	public static final int AB_NOTIFICATION_PUSH = 1;
	public static final int AB_NOTIFICATION_AUDIO = 0;
	
    
/**
 * Values reported to the init listener: PUSH when the launching intent carries the push extra,
 * otherwise DEMO or RELEASE depending on the R.string.demo resource.
 */
public static enum ABMode {DEMO, RELEASE, PUSH};
/**
 * Outcome passed to auth, job and integrity callbacks; many paths here report SUCCESS even when a
 * step is skipped, such as a disabled mailing list or a failed promo download.
 */
public static enum ABResult {SUCCESS, FAILED};
	
	/**************************************************************************
	 * JSON SETTINGS
	 ************************************************************************** 
	 */
	private static JSONObject jsonApp;
	
	/**************************************************************************
	 * SERVER CONFIGURATION
	 ************************************************************************** 
	 */
	private String server;
	
	/**************************************************************************
	 * APP ID REFERENCE
	 ************************************************************************** 
	 */
	private static int APP_ID;
	
	/**************************************************************************
	 * MEDIA PLAYER
	 ************************************************************************** 
	 */
	private MediaPlayer player;
	
	/**************************************************************************
	 * MAX MEMORY CACHE
	 ************************************************************************** 
	 */		
	private static final int MEMORY_CACHE = 1024 * 1024 * 4; 

	/**************************************************************************
	 * RENDER HTML
	 ************************************************************************** 
	 */
	private static WebView advWebView;
	
	/**************************************************************************
	 * LOCATION SERVICES
	 ************************************************************************** 
	 */
	private boolean gpsEnabled;
	/**
	 * Shared location client; getGoogleServicesLocationClient calls
	 * AppsBuilderExtra.setUserLocationRetrieve while this is null and then returns whatever the
	 * field holds at that point.
	 */
	public static LocationClient mLocationClient;
	
	/**************************************************************************
	 * IMAGE CACHE
	 ************************************************************************** 
	 */
    private static ImageLoader.ImageCache mImageCache;
	/**
	 * Built once in getImageLoader over the shared image queue, with a memory cache sized by
	 * MEMORY_CACHE, that is 1024 * 1024 * 4 = 4,194,304.
	 */
	private static ImageLoader mImageLoader;
	/**
	 * Static, so one Volley queue and its disk cache serve every activity in the process.
	 */
	private static RequestQueue requestImgQueue;
	/**
	 * Reset to false by init on every launch that is not opened from a push notification.
	 */
	private boolean noLandscape; 
	
	/**************************************************************************
	 * METHODS CALLBACK INTERFACE
	 ************************************************************************** 
	 */
	public interface OnAsyncDownloadCompleteListener {
		/**
		 * Receives the finished download; the callers in this class parse DownloadData._result as
		 * a JSON string.
		 */
		public void onAsyncDownloadComplete(DownloadData response);
	}
	
	
	public interface OnAsyncJSONDownloadCompleteListener {
		public void onAsyncDownloadComplete(JSONObject json);
	}
	
	public interface OnAsyncDownloadQueueCompleteListener {
		public void onAsyncDownloadComplete(Utilities.FileRequestQueue queue);
	}
	
	/**
	 * Receives the auth result, either directly from checkAuthApp or from the Facebook session
	 * flow.
	 */
	public interface OnABAuthListener {
		public void onAuthListener(ABResult response);
	}
	
	/**************************************************************************
	 * MAIN METHODS
	 ************************************************************************** 
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs at process start, before any Activity calls init, so it can only use the Parse and
		// Urban Airship keys an earlier run saved through setParseInfo and setUrbanairshipInfo;
		// with nothing saved both lookups return an empty JSON object.
		registerToExternalPushService(getApplicationContext());
	}
	
	/**
	 * Parse is initialized in both branches, with empty keys when no application id is stored,
	 * while Urban Airship only takes off when a non-empty GCM sender is stored.
	 */
	public void registerToExternalPushService(Context context) {
		//PARSE PUSH SERVICE
		JSONObject parseInfos = getParseInfo(context);
		// Only the key's presence is tested, so a stored empty application id still takes this
		// branch.
		if(parseInfos.has("application_id")) {
			Log.i("XXX", "PARSE ENABLED");
			String applicationId = parseInfos.optString("application_id");
			String clientKey = parseInfos.optString("client_key");
			Parse.initialize(context, applicationId, clientKey);
			// Tags the current installation with the saved AppsBuilder id, or the getter's default
			// when none was saved, then saves it in the background and reports the installation id
			// to Utilities.setServiceEvent under "parse".
			ParseInstallation.getCurrentInstallation().add("appsbuilderid", getAppsBuilderId(getApplicationContext()));
			ParseInstallation.getCurrentInstallation().saveInBackground();
			Utilities.setServiceEvent(context, "parse", ParseInstallation.getCurrentInstallation().getInstallationId());
		} else {
			Log.i("XXX", "switch off parse");
			Parse.initialize(context, "", "");
		}
		
		//URBANAIRSHIP PUSH SERVICE
		JSONObject urbanAirshipInfos = getUrbanairshipInfo(this);
		// Because JSONObject.put removes a key when given null, a sender saved as null is absent
		// here; an empty string is rejected by the TextUtils check.
		if(urbanAirshipInfos.has("gcm_sender") && !TextUtils.isEmpty(urbanAirshipInfos.optString("gcm_sender"))) {
			Log.i("XXX", "URBAN ENABLED");
			String gcmSender = urbanAirshipInfos.optString("gcm_sender");
			String appKey = urbanAirshipInfos.optString("app_key");
			String appSecret = urbanAirshipInfos.optString("app_secret");
			
			// Starts from the options loaded by the library and overrides them; with inProduction
			// set to false the library uses the development key and secret assigned here.
			AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(context);
			options.gcmSender = gcmSender;
			options.developmentAppKey = appKey;
			options.developmentAppSecret = appSecret;
			options.inProduction = false;
			options.additionalGCMSenderIds = new String[2];
			options.additionalGCMSenderIds[0] = "YOUR_GCM_SENDER_ID_1";
			options.additionalGCMSenderIds[1] = "YOUR_GCM_SENDER_ID_2";
			// takeOff has to happen before UAirship.shared() is used on the next line.
			UAirship.takeOff(this, options);
			
			PushManager pushManager = UAirship.shared().getPushManager();
			// Notifications are enabled only when the push manager exists; otherwise this step is
			// skipped without error.
			if(pushManager != null) {
				pushManager.setUserNotificationsEnabled(true);
			}
		}
	}
	
	/**
	 * A launch from a push notification calls back with PUSH and skips all setup below, so layout
	 * flags, server, demo flag and app id keep whatever values they already had in this process.
	 */
	public void init(Activity activity, AppsBuilderMain.OnABModeListener listener) {
		
		//Check for PUSH notification
		if(activity.getIntent().getStringExtra(AB_NOTIFICATION_PUSH_INTENT) != null) {
			listener.callback(ABMode.PUSH);
			
		} else {
			
			//SET INIT OPTIONS
			setAppLayoutTab(false);
			// The layout flags and landscape flag are reset to false on every normal launch,
			// before the demo flag is read from R.string.demo, where only "1" means demo.
			setAppLayoutFixedMenu(false);
			setAppLayoutTabSlide(false);
			setNoLandscape(false);
			
			//SET BUILD SETTINGS
			setAppDemo(getString(R.string.demo).equals("1") ? true : false);
			
			//SET DEFAULT SERVER CONFIG
			setServer(activity, null);
            
			//SET GPS ENABLED
			setGpsEnabled(getString(R.string.gps).equals("1") ? true : false);
			
			//START USER LOCATION RETRIEVE
			AppsBuilderExtra abe = new AppsBuilderExtra();
			// Location retrieval starts after the GPS flag is taken from R.string.gps ("1" enables
			// it); the device is then registered and Bluetooth notifications are switched on in
			// preferences on every normal launch.
			abe.initUserLocationRetrieve(activity,this);
			
			//REGISTER DEVICE
			Utilities.registerDevice(activity);
			
			//ENABLE BLUETH
			enableBluetoothNotification(getApplicationContext(), true);
			
			//SET THE PREFERENCES CLIENT APP ID
			if(isDemoApp()) {
				// Demo apps do not set the app id here; getAppId later parses R.string.app_id
				// lazily while APP_ID is still 0.
				listener.callback(ABMode.DEMO);
			
			} else {
				//SET APP ID RELEASE APP
				setAppId(activity, Integer.parseInt(getString(R.string.app_id)));
				// The release id is parsed and stored before the callback, so listeners calling
				// getAppId see it; a resource that is not a decimal integer throws
				// NumberFormatException before RELEASE is reported.
				listener.callback(ABMode.RELEASE);
			}
		}
	}
	
	
	/**
	 * True only when the app JSON has a "beacons" array with at least one element; both lookups
	 * hit the statically cached JSON.
	 */
	public static boolean hasBeacons(Activity activity) {
		boolean hasIbeacons = false;
		
		if(getJsonApp(activity).has("beacons")) {
			JSONArray ibeacons = getJsonApp(activity).optJSONArray("beacons");
			
			if(ibeacons.length() > 0) hasIbeacons = true; 
		}
		
		return hasIbeacons;
	}
	
	public MessageBar getAbMessageBar(Activity activity, boolean premade) {
		// The bar returned by getInstance is re-initialized with this activity and premade flag on
		// every call before being returned.
		MessageBar mMessageBar = MessageBar.getInstance(activity);
		mMessageBar.init(activity, premade);
		
		return mMessageBar;
	}
	
	public static LocationClient getGoogleServicesLocationClient(Context context) {
		// Only asks the helper to prepare a client while none is set; the field may still be null
		// on return if the helper did not assign it.
		if(mLocationClient==null){
		AppsBuilderExtra abe=new AppsBuilderExtra();
		abe.setUserLocationRetrieve(context);
		}
		return mLocationClient; 
	}
	
	/**************************************************************************
	 * DEMO APP
	 ************************************************************************** 
	 */
	
	private void setAppDemo(boolean demoMode) {
		// Static, so the value is shared with static isDemoApp callers; it is only written on
		// init's non-push path and is false until then.
		demo = demoMode;
	}
	
	public static boolean isDemoApp() {
		return demo;
	}
		
	/**************************************************************************
	 * REQUEST QUEUE VOLLEY IMAGES HTTP REQUEST
	 ************************************************************************** 
	 */
	
	public static RequestQueue getRequestImgQueue(Activity activity) {
	    // The queue is created once per process, using the first activity passed. Its disk cache
	    // is R.string.path_cache formatted with the app id, plus "/images", under the app's cache dir.
	    if (requestImgQueue == null) {
	    	String appCacheDir = String.format(activity.getString(R.string.path_cache), activity.getString(R.string.app_id)) +"/images";
	    	// The disk cache uses the library's default size, requests go through BasicNetwork
	    	// over HurlStack, and start() launches the dispatchers so queued requests are actually
	    	// processed.
	    	requestImgQueue = new RequestQueue(new DiskBasedCache(new File(activity.getCacheDir(), appCacheDir)), new BasicNetwork(new HurlStack()));
	    	requestImgQueue.start();
	    }
	    return requestImgQueue;
	}
	
	public static void addImageRequest(Activity activity, ImageRequest request) {
		// Creates the shared queue on first use, so the first activity passed decides the cache
		// location.
		getRequestImgQueue(activity).add(request);
	}
	
	public static ImageLoader getImageLoader(Activity activity) {
		// The loader and its LRU cache are built once; later calls ignore the activity and reuse
		// the same queue and cache.
		if(mImageLoader == null) {
			mImageCache = new BitmapLruImageCache(MEMORY_CACHE);
			mImageLoader = new ImageLoader(getRequestImgQueue(activity), mImageCache);
		}
		return mImageLoader;
	}
	
	/**************************************************************************
	 * SETTINGS METHODS
	 ************************************************************************** 
	 */
	public boolean noLandscape() {
        return noLandscape;
    }

    public void setNoLandscape(boolean flag) {
        this.noLandscape = flag;
    }
	
	private void setGpsEnabled(Boolean enabled) {
		this.gpsEnabled = enabled;
	}
	
	public boolean getGpsEnabled() {
		return this.gpsEnabled;
	}
	
	/**
	 * Stores both logout flags; getButtonLogoutEnabled and isButtonMenuLogoutHome read them back
	 * with false as default, and checkForAuth clears both when the app JSON has page options but
	 * no auth block.
	 */
	public void setButtonLogout(Context activity, boolean enabled, boolean homeLogout) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("auth_buttonMenuLogout", enabled).commit();
		editor.putBoolean("auth_buttonMenuLogoutHome", homeLogout).commit();
	}
	
	public boolean getButtonLogoutEnabled(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean("auth_buttonMenuLogout", false);
	}
	
	public boolean isButtonMenuLogoutHome(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean("auth_buttonMenuLogoutHome", false);
	}
	
	/**
	 * init calls this with true on every normal launch, so a false stored earlier lasts only until
	 * the next launch.
	 */
	public void enableBluetoothNotification(Context activity, boolean enabled) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putBoolean("enabled_bluetooth_notification", enabled).commit();
	}
	
	/**
	 * Reads false until enableBluetoothNotification has run at least once.
	 */
	public boolean isEnabledBluetoothNotification(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean("enabled_bluetooth_notification", false);
	}
	
	/**************************************************************************
	 * APP STYLE LAYOUT
	 ************************************************************************** 
	 */
	public boolean isAppLayoutTab() {
		return isLayoutTab;
	}
	
	public void setAppLayoutFixedMenu(Boolean flag) {
        isLayoutFixedMenu = flag;
    }
	
	public boolean isAppLayoutFixedMenu() {
        return isLayoutFixedMenu;
    }
	
	public void setAppLayoutTab(Boolean flag) {
        isLayoutTab = flag;
    }
	
	public boolean isAppLayoutTabSlide() {
        return isLayoutTabSlide;
    }
	
	public void setAppLayoutTabSlide(Boolean flag) {
        isLayoutTabSlide = flag;
    }
	
	/**************************************************************************
	 * URBANAIRSHIP NOTIFICATION
	 ************************************************************************** 
	 */
	
	public static void setUrbanairshipInfo(Context activity, String gcmSender, String appKey, String appSecret){
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		if(gcmSender == null && appKey == null && appSecret == null) {
			editor.remove("urbanairship").commit();
		} 
		
		// JSONObject.put removes the key when the value is null, so each null argument is simply
		// absent from the stored JSON rather than stored as null.
		JSONObject infos = new JSONObject();
		try {
			infos.put("gcm_sender", gcmSender);
			infos.put("app_key", appKey);
			infos.put("app_secret", appSecret);	
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		editor.putString("urbanairship", infos.toString()).commit();
	}

	public JSONObject getUrbanairshipInfo(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		JSONObject urbanairship = null;
		
		try {
			// With nothing saved the default "{}" yields an empty object, which makes
			// registerToExternalPushService skip Urban Airship.
			urbanairship = new JSONObject(settings.getString("urbanairship", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return urbanairship;
	}	
	
	public static void setParseInfo(Context activity, String applicationId, String clientKey){
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Passing both values as null deletes the stored entry, so the next process start
		// initializes Parse with empty keys.
		if(applicationId == null && clientKey == null) {
			editor.remove("parse").commit();
		} else {
			JSONObject infos = new JSONObject();
			try {			
				infos.put("application_id", applicationId);
				infos.put("client_key", clientKey);	
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			editor.putString("parse", infos.toString()).commit();
		}
	}
	
	public JSONObject getParseInfo(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		JSONObject parse = null;
		
		try {
			// A corrupt stored string falls back to an empty object, so callers can call has on
			// the result without a null check.
			parse = new JSONObject(settings.getString("parse", "{}"));
		} catch (JSONException e) {
			parse = new JSONObject();
			e.printStackTrace();
		}
		
		return parse;
	}
	
	/**************************************************************************
	 * AUTHENTICATION STATUS
	 ************************************************************************** 
	 */
	
	public void setTimeoutAuthentication(Context activity){
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the current time in milliseconds since the epoch; getTimeoutAuthentication
		// returns -1 when this was never called.
		editor.putLong("auth_timeout", (new Date()).getTime()).commit();
	}

	public long getTimeoutAuthentication(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong("auth_timeout", -1);
	}
	
	/**************************************************************************
	 * APP ANALYTICS
	 ************************************************************************** 
	 */

	public boolean isFirstStart(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Returns true only on the first call ever and immediately stores false, so a second call
		// in the same run already returns false; callers should ask once.
		Boolean isfirststart = settings.getBoolean("first_start", true);
		if(isfirststart) settings.edit().putBoolean("first_start", false).commit();
		return isfirststart;
	}
	
	public static void setAppsBuilderId(Context activity, String abId) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putString("appsbuilderid", abId).commit();
	}
	
	public static String getAppsBuilderId(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string when setAppsBuilderId was never called.
		return settings.getString("appsbuilderid", "");
	}
	
	/**************************************************************************
	 * SETTINGS 
	 ************************************************************************** 
	 */
	
	public void setAppId(Activity activity, int id) {
		// The activity is unused; the id goes into the static field so the static getAppId returns
		// it without reading resources.
		APP_ID = id;
	}
	
	public void setServer(Activity activity, String server) {
		// Null or empty input falls back to R.string.baseurl; the chosen URL is also saved under
		// "server" so a later getServer can recover it in demo mode.
		if(server == null || TextUtils.isEmpty(server)) {
			//Use default Settings
			this.server = activity.getString(R.string.baseurl);
		} else {
			this.server = server;
		}
		
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", this.server).commit();
	}
	
	public String getServer() {
		// Release apps always get R.string.baseurl, replacing any server set earlier; demo apps
		// keep the field, or after a process restart reload the saved "server" value, defaulting
		// to the base URL.
		if (!isDemoApp())
			this.server = getString(R.string.baseurl);
		else {
			if (this.server == null) {
				SharedPreferences settings = getSharedPreferences(
						AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
				this.server = settings.getString("server",
						getString(R.string.baseurl));
			}
		}

		return this.server;
	}
	
	public static int getAppId(Context activity) {
		// Zero means unset: for example in a demo app, where init never calls setAppId, the first
		// call parses R.string.app_id and caches it.
		if(APP_ID == 0) {
			APP_ID = Integer.parseInt(activity.getString(R.string.app_id));
		}
		return APP_ID;
	}
	
	/**************************************************************************
	 * SETTINGS CATEGORY
	 ************************************************************************** 
	 */
	
    public String setNextFeed(Activity parent, JSONObject feeds) {
		// The key is the current time in milliseconds as a decimal string, which the caller passes
		// to getFeed; two calls in the same millisecond share a key, so the later feed replaces
		// the earlier one.
		String stime = String.valueOf(System.currentTimeMillis());
    	try {
        	SharedPreferences settings = parent.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putString(stime, feeds.toString()).commit();
 		} catch (Exception e) {
 			e.printStackTrace();
		} 
    	
    	return stime;
    }

    public JSONObject getFeed(Activity parent, String stime) {
    	// Reading removes the entry, so each stored feed can be fetched once; a missing key yields
    	// an empty string that fails to parse, and the feeds field from the previous call is
    	// returned unchanged (null if there was none).
    	String sFeeds = parent.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(stime, "");
        parent.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().remove(stime).commit();
        
        try {
			feeds = new JSONObject(sFeeds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feeds;
    }
    
    public static void setJsonApp(Context activity, JSONObject infos) {
    	// Null is ignored; otherwise the object becomes the static cache and is persisted under
    	// "json" for later processes.
    	if(infos!=null) {
	        jsonApp = infos;
	        SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("json", infos.toString()).commit();
    	}
    }
    
    public static JSONObject getJsonApp(Context activity) {
        // Lookup order is the static cache, then the "json" preference, then the JSON file in the
        // cache directory; if parsing fails the cache stays null and null is returned.
        if (jsonApp == null) {
        	String sInfos = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("json", "");
        	if(TextUtils.isEmpty(sInfos)) {
        		//Check and read from file in Cache dir
        		sInfos = Utilities.getCacheJsonFile(activity);
        	}
        	
        	try {
				jsonApp  = new JSONObject(sInfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	// Writes the loaded JSON back to preferences whenever the app id is non-zero, which
        	// getAppId ensures unless R.string.app_id is itself 0.
        	if(getAppId(activity) != 0) {
        		setJsonApp(activity, jsonApp);
        	}
        }
        return jsonApp;
    }

    /**************************************************************************
	 * SETTINGS FACEBOOK AUTHENTICATION
	 ************************************************************************** 
	 */
	
	public void setFacebookPreferences(boolean isAuth) {
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putBoolean("facebookAuth", isAuth).commit();
		
	}

	public boolean getFacebookAuthenticate() {
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Reads false until setFacebookPreferences(true) runs after a successful Facebook login.
		return settings.getBoolean("facebookAuth", false);
	}
	
	/**************************************************************************
	 * SETTINGS MAILING LIST
	 ************************************************************************** 
	 */
	
	public void setMailingListRegistered(boolean isRegistered) {
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putBoolean("mailing_list", isRegistered).commit();
	}

	public boolean getMailingListRegistered() {
		SharedPreferences settings = getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Once true, mailingList no longer shows the registration dialog.
		return settings.getBoolean("mailing_list", false);
	}
	
	/**************************************************************************
	 * GET MEDIA PLAYER
	 ************************************************************************** 
	 */
	
	public MediaPlayer getMediaPlayer() {
		// Created lazily and kept on this Application instance, so every caller shares one player.
		if(player == null) player = new MediaPlayer();
		return player;
	}
	
	/**************************************************************************
	 * BASE FUNCTIONS
	 ************************************************************************** 
	 */
	public interface OnJobCompleteListener{
		public void callback(ABResult response);
	}
	
	public static interface ABSwipeToRefreshListener {
	    void onRefresh();
	}
	
	/**
	 * Response class to notify that a download is terminated
	 */
	static final class DownloadData {
        /**
         * Holds the downloaded response body; the callbacks in this class parse it as a JSON
         * object.
         */
        public String _result;
        public Bundle _args;
    };
    
	public ABResult checkForIntegrity(Activity activity, JSONObject json) {
		// SUCCESS only for a non-null object with a non-empty "categories" array; for example
		// {"categories":[]} gives FAILED.
		return (json != null && json.has("categories") && json.optJSONArray("categories").length() > 0) ? ABResult.SUCCESS : ABResult.FAILED;
	}
	
	public void logout(Activity activity, OnAsyncDownloadCompleteListener callback) {
		// Delegates entirely to Utilities.logout, which reports through the given callback.
		Utilities.logout(activity, callback);
	}
	
	/**************************************************************************
	 * HANDLE USER AUTHENTICATION
	 ************************************************************************** 
	 */
	
	public void checkAuthApp(final Activity activity, final View view, JSONObject appJSON, final OnABAuthListener listener, final boolean force) {
		//CHECK FOR USER AUTHENTICATION
		JSONObject authJson = null;
		// When an auth block exists but has no "enable" key, optBoolean defaults to true and auth
		// is required.
		boolean enabled = false;
		
		try {
			// When "pageoption" is present but not an object, the chained call throws a
			// NullPointerException that is caught, so authentication counts as off.
			if(appJSON != null && appJSON.has("pageoption")) 
				authJson = appJSON.optJSONObject("pageoption").optJSONObject("auth"); 
			if(authJson != null)
				enabled = authJson.optBoolean("enable", true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// The auth check is posted to the UI thread; without an enabled auth block the listener
		// runs synchronously on the caller's thread with SUCCESS.
		if(authJson != null && enabled) {
			//Run show authentication popup
			prepareRunnableMainThread(activity, new Runnable() {
				@Override
				public void run() {
					Utilities.checkForAppAuth(activity, view,  listener, force);
				}
			});
		} else {
			listener.onAuthListener(ABResult.SUCCESS);
		}
	}
	
	public static void prepareRunnableMainThread(Activity parent, Runnable runnable) {
		// With a null activity the runnable is dropped and never runs.
		if(parent != null) {
			parent.runOnUiThread(runnable);
		}
	}
	
	public void checkForAuth(Activity activity){
		JSONObject jsonApp = getJsonApp(activity);
		try {
			JSONObject pageoption = jsonApp.optJSONObject("pageoption");
			// The logout buttons are turned off only when page options exist without an auth
			// block; missing page options leave the stored flags untouched.
			if(pageoption != null && !pageoption.has("auth")) {
				setButtonLogout(activity, false, false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**************************************************************************
	 * MAILING LIST REGISTRATION
	 ************************************************************************** 
	 */
	
	public void mailingList(final Activity activity, final OnJobCompleteListener callback) {
		final JSONObject mailingList = Utilities.getMailingListEnabled(activity);
		// The dialog appears only when the list is enabled and the user has neither registered nor
		// declined before; every other case reports SUCCESS at once.
		if(mailingList != null && mailingList.optBoolean("enable", false) && !getMailingListRegistered()) {
			final String mailingListMessageThanks = mailingList.optString("message_thx", "");
			final String mailingListMessage = mailingList.optString("message", "");
			
			
			//START REGISTRATION RUNNABLES
			final Runnable yesClick = new Runnable() {
				@Override
				public void run() {
					Utilities.hideSoftwareKeyboard(activity);
					
					boolean cancel = false;
					// The email field is looked up through the activity's view hierarchy rather
					// than through the inflated dialog view.
					EditText emailView = (EditText) activity.findViewById(R.id.email);
					String emailSet = emailView.getText().toString();
											
					EmailValidator ev = EmailValidator.getInstance();
					// An empty value or one rejected by the commons-validator EmailValidator shows
					// a retry message and leaves the dialog up; the callback is not called in that
					// case.
					if (TextUtils.isEmpty(emailSet) || !ev.isValid(emailSet)) cancel = true;
						
					MessageBar mMessageBar = getAbMessageBar(activity, false);
						
					if(cancel) {
				    	mMessageBar.show("Please insert a valid email.", "RETRY", -1,  new MessageBar.OnMessageClickListener() {
							@Override
							public void onMessageClick() {
								//Do nothing
							}
						});
						
					} else {
						// The registered flag is set and the form hidden before the request is
						// sent, and the request carries no callback, so its outcome does not
						// affect the flow.
						setMailingListRegistered(true);	
						activity.findViewById(R.id.login).setVisibility(View.GONE);
							
						HashMap<String, String> data = new HashMap<String, String>();
						//get server from preferences
						String sUrl = getServer() + activity.getString(R.string.mailing_list_register);
						data.put("email", emailSet);
						// The email is sent as request data to the server URL plus the
						// R.string.mailing_list_register path.
						Utilities.getRemoteFile(activity, sUrl, data , null, false);
						mMessageBar.show(mailingListMessageThanks, "OK", -1, new MessageBar.OnMessageClickListener() {
					    
							@Override
							public void onMessageClick() {
								// The caller continues only after the user taps OK on the thanks
								// message.
								callback.callback(ABResult.SUCCESS);
							}
						});
					}
				}
			};
			
			final Runnable noClick = new Runnable() {
				@Override
				public void run() {
					// Declining also marks the user as registered, so the prompt never appears
					// again.
					setMailingListRegistered(true);
					callback.callback(ABResult.SUCCESS);
				}
			};
			
			// SHOW LOGIN DIALOG SCREEN
			prepareRunnableMainThread(activity, new Runnable() {
				@Override
				public void run() {
					// The dialog is built on the UI thread; the yes and no runnables above are
					// handed to prepareRunnableAuth to be triggered by the user's choice.
					View view = Utilities.inflateLoginView(activity);
					Utilities.prepareDialogStyle(activity, view);		
					TextView messageView = (TextView) view.findViewById(R.id.message);
					EditText emailView = (EditText) view.findViewById(R.id.email);
					
					messageView.setText(mailingListMessage);
					emailView.setHint("email@");
					emailView.setText("");
					emailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					emailView.setVisibility(View.VISIBLE);
						
					Utilities.prepareRunnableAuth(activity, view, yesClick, noClick, false);
				}
			});
	 
		} else callback.callback(ABResult.SUCCESS);
	}
	
	
	/**************************************************************************
	 * ANALYTICS SCREEN PROMO POPUP
	 ************************************************************************** 
	 */
	
	public void promoPopup(final Activity activity, final OnJobCompleteListener listener) {
		// The keyboard is hidden before the request so it does not cover the popup if one is
		// shown.
		Utilities.hideSoftwareKeyboard(activity);
		
		AppsBuilderApplication app = (AppsBuilderApplication ) activity.getApplication();
        // The URL is the server plus R.string.get_promo_popup formatted with the app id.
        String url = app.getServer() + String.format(activity.getString(R.string.get_promo_popup), getAppId(activity));
        
        Utilities.getRemoteFile(activity, url, null, new OnAsyncDownloadCompleteListener() {
			
			@Override
			public void onAsyncDownloadComplete(DownloadData response) {
				try {
					// The body must be a JSON object with a "message" holding HTML; an empty
					// message simply continues with SUCCESS.
					String content = new JSONObject(response._result).optString("message");
					
					if(TextUtils.isEmpty(content)) {
						listener.callback(ABResult.SUCCESS);
						
					} else {
						
						// The popup is inflated into the activity's root content view inside post,
						// so it runs on the UI thread after layout; tapping OK only hides it and
						// reports SUCCESS.
						final ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
						container.post(new Runnable() {
							
							@Override
							public void run() {
								
								//Set promo global variables
								AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
								
								View mTemplate = activity.getLayoutInflater().inflate(R.layout.promopopup, container);
								final View mContainer = mTemplate.findViewById(R.id.promopopupContainer);
								mContainer.setVisibility(View.VISIBLE);
								
								WebView mWebView = (WebView) mContainer.findViewById(R.id.content);
								TextView mButton = (TextView) mContainer.findViewById(R.id.mbButton);
								mButton.setText("OK");
								mButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mContainer.setVisibility(View.INVISIBLE);
										listener.callback(ABResult.SUCCESS);
									}
								});
								
								//Load promo message
								mWebView.loadDataWithBaseURL(app.getServer(), content, "text/html", "utf-8", null);
							}
						});
					}
					

				} catch (Exception e) {
					// Any failure, such as a body that is not JSON, still reports SUCCESS, so the
					// promo popup never blocks the flow.
					e.printStackTrace();
					listener.callback(ABResult.SUCCESS);
				} 
				
			}
        }, false);
	}
	
	
    /**
     * Set JSONObject from getChildCategory response
     * @param activity
     * @param position
     * @param childCategories
     */
    public void addContentToTree(Activity activity, ArrayList<Integer> position, JSONArray childCategories) {
    	// The position list is a path of indexes: all but the last step through "child" arrays.
    	// For example [2, 0] replaces categories[2].child[0].child. The change is made to the
    	// cached app JSON in memory only.
    	if(position!=null && position.size()!=0) {
    		try {
				JSONArray categories = getJsonApp(activity).getJSONArray("categories");
				
	    		int i;
	    		for(i = 0; i < position.size() - 1; i++){
	    			categories = categories.getJSONObject(position.get(i)).getJSONArray("child");
	    		}
	    		
	    		// Any existing child array at that node is replaced, not merged.
	    		categories.getJSONObject(position.get(i)).put("child", childCategories);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * Null or empty positions return the whole app JSON; otherwise the same path walk as
     * addContentToTree applies, e.g. [1] gives categories[1] and [1, 3] gives
     * categories[1].child[3]; a bad index or missing "child" returns null.
     */
    public static JSONObject getABCategory(Activity activity, ArrayList<Integer> positions) {
    	JSONObject json = getJsonApp(activity);
    	if(positions!=null && positions.size()!=0) {
    		try {
	    		JSONArray categories = json.getJSONArray("categories");
	    		
	    		int i;
	    		for(i = 0; i < positions.size() - 1; i++) categories = categories.getJSONObject(positions.get(i)).getJSONArray("child");
	    		json = categories.getJSONObject(positions.get(i));
    		} catch (NullPointerException e) {
    			e.printStackTrace();
				json = null;
			} catch (JSONException e) {
				e.printStackTrace();
				json = null;
			}
    	}
    	
    	return json;
    }
    
    /**************************************************************************
	 * OAUTH FACEBOOK AUTHENTICATION
	 ************************************************************************** 
	 */
	
	public void facebookLoginClicked(Activity activity, String facebookId, Bundle savedInstanceState, OnABAuthListener callback) {
		Session  session = null; 
		// The activity and callback are stored before any session call, because call and
		// facebookView read them when the session state changes.
		this.activity = activity;
		this.authCallback = callback;
		
		// The session is restored from savedInstanceState when possible, otherwise built for
		// facebookId, and then made active; a session that already holds a cached token
		// (CREATED_TOKEN_LOADED) is opened for reading at once.
		if(session==null) {
			if (savedInstanceState != null) session = Session.restoreSession(activity, null, this, savedInstanceState);
			
			if (session == null) session = new Session.Builder(activity).setApplicationId(facebookId).build();
			
			Session.setActiveSession(session);
			
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setCallback(this);
				session.openForRead(request);
			} 
		}
			
		// A login is started only from the CREATED, CLOSED_LOGIN_FAILED or CLOSED states; an
		// opened or opening session is left alone, and without a network a message bar asks the
		// user to check the connection.
		if(session.getState().equals(SessionState.CREATED) || session.getState().equals(SessionState.CLOSED_LOGIN_FAILED) || session.getState().equals(SessionState.CLOSED)) {
			if(Utilities.isNetworkAvailable(activity)) {
				// A closed session cannot be reopened, so openActiveSession creates and opens a
				// new one; a session that was only created is opened with a read request instead.
				if (session.isOpened() || session.isClosed()) {
					Session.openActiveSession(activity, true, this);
					facebookSessionStarted = true;
					
				} else {
					Session.OpenRequest request = new Session.OpenRequest(activity);
					request.setCallback(this);
					facebookSessionStarted = true;
					session.openForRead(request);
				}
				
			} else ((AppsBuilderApplication) activity.getApplication()).getAbMessageBar(activity, true).show("Check your internet connection","OK", -1, null);
		}
	}
	
	/**
	 * Session.StatusCallback entry point; every state change is passed on to facebookView.
	 */
	public void call(Session session, SessionState state, Exception exception) {
		facebookView(session);
	}
	
	private void facebookView(final Session session) {
		// On an open session the auth flag is saved, the token is registered with the server on a
		// background thread, and the auth callback gets SUCCESS without waiting for that
		// registration.
		if(session.isOpened()) {
			setFacebookPreferences(true);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					final AppsBuilderApplication	app = (AppsBuilderApplication) activity.getApplication();
					
					HashMap<String, String> data = new HashMap<String, String>();
                    // The URL is the server plus R.string.facebook_register formatted with the app
                    // id; the access token is sent as request data.
                    String url = app.getServer() + String.format(getString(R.string.facebook_register), getAppId(activity));

                    data.put("token", session.getAccessToken());
                    
                    Utilities.getRemoteFile(getApplicationContext(), url, data, new OnAsyncDownloadCompleteListener() {
                    	
                    	@Override
                    	public void onAsyncDownloadComplete(DownloadData response) {
                    		String sResponse = response._result;
                            try {
                            	JSONObject jResponse = new JSONObject(sResponse);
                            	// Stores the response's user_profile value as a string; a response
                            	// that does not parse or lacks user_profile throws, and the
                            	// previously stored profile stays.
                            	app.setUserProfile(getApplicationContext(), jResponse.opt("user_profile").toString());
							} catch (Exception e) {
								//Invalid response: keep the current profile
							}
                    	}
                    }, false);
				}
			}).start();
			
			authCallback.onAuthListener(ABResult.SUCCESS);	
			
		} else if(facebookSessionStarted && session.isClosed()) {
		}
	}
	
	public void onClickLogout(Activity activity) {
		AppsBuilderApplication	app = (AppsBuilderApplication) activity.getApplication();
		Session session = Session.getActiveSession();
		
		// Clearing the token information means the next login has to authorize again; the saved
		// Facebook auth flag is reset together with it.
		if (!session.isClosed()) {
		    session.closeAndClearTokenInformation();
			app.setFacebookPreferences(false);
		}
	}
	
	
	/**************************************************************************
	 * PROXIMITY BEACONS HANDLE
	 ************************************************************************** 
	 */
	public void beacons(final Activity activity, final OnJobCompleteListener callback) {
		// Apps without beacons in their JSON report SUCCESS immediately and never touch the
		// database.
		if(!hasBeacons(activity)) {
			callback.callback(ABResult.SUCCESS);
		} else {
			JSONObject json = getJsonApp(getApplicationContext());
			final JSONArray ibeacons = json.optJSONArray("beacons");
			
			if(ibeacons != null && ibeacons.length() > 0) {
				List<Integer> ids = new ArrayList<Integer>();
				DBBeaconsAdapter dbHelper = new DBBeaconsAdapter(this);
				dbHelper.open();
				// All stored beacons are disabled first and then upserted from the JSON, so
				// beacons no longer listed in the JSON stay in the database but disabled.
				dbHelper.disableAllBeacons();
				
				//read all ids of ibeacons 
				Cursor cursor = dbHelper.getAllBeacons();
				// The ids already stored decide, for each JSON beacon, whether it is updated or
				// inserted.
				while(cursor.moveToNext()){
					ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
				}
				cursor.close();
				
				for(int x = 0; x < ibeacons.length(); x++) {
					JSONObject ibeacon = ibeacons.optJSONObject(x);
					//update if exists, insert otherwise
					if(ids.contains(ibeacon.optInt("id"))){
						dbHelper.updateBeacon(ibeacon.optInt("id"), ibeacon.optBoolean("enabled"), ibeacon.optString("uuid"), ibeacon.optInt("major"), ibeacon.optInt("minor"), ibeacon.optDouble("longitude"), ibeacon.optDouble("latitude"), ibeacon.optString("message"), ibeacon.optString("redirect_url"), ibeacon.optString("distance"),ibeacon.optInt("timeout"));
					}else{
						dbHelper.addBeacon(ibeacon.optInt("id"), ibeacon.optBoolean("enabled"), ibeacon.optString("uuid"), ibeacon.optInt("major"), ibeacon.optInt("minor"), ibeacon.optDouble("longitude"), ibeacon.optDouble("latitude"), ibeacon.optString("message"), ibeacon.optString("redirect_url"), ibeacon.optString("distance"),ibeacon.optInt("timeout"));
					}
				}
				dbHelper.close();
				// The job callback fires after the Bluetooth check with SUCCESS whatever the
				// success value passed back.
				Utilities.verifyBluetooth(activity, new OnSuccessListener() {
				    public void callback(boolean success) {
		            	callback.callback(ABResult.SUCCESS);
				    }
				});	
			}
		}
	}

	public void setUserProfile(Context activity, String profile) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putString("user_profile", profile).commit();
	}
	
	public String getUserProfile(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string when no profile was saved.
		return settings.getString("user_profile", "");
	}
	
	public boolean enabledUserProfile(Context activity) {
		String profile = getUserProfile(activity);
		// A profile counts as present only when the stored string is longer than 3 characters; for
		// example "" or "{}" gives false.
		return (profile.length() > 3) ? true : false;
	}
	
	/**
	 * Callback type passed to Utilities.verifyBluetooth by the beacon sync.
	 */
	public interface OnSuccessListener{
        void callback(boolean success);
    }


}
