package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session: Facebook sign-in is a remote service that is not
 * rebuilt here. Opening a session signs in at once with a new token, which is kept on the device
 * so that a later session loads it (CREATED_TOKEN_LOADED); closing clears it. Only the members
 * the app calls.
 */
public class Session {

	private static final String PREFERENCES = "com.facebook.Session";
	private static final String TOKEN = "token";
	private static Session activeSession;

	private final Context context;
	private SessionState state;
	private String accessToken;
	private StatusCallback callback;

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The application id is ignored here, whereas the Facebook SDK's builder records it for
		 * the session.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context, preferences(context).getString(TOKEN, null));
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private Session(Context context, String accessToken) {
		this.context = context.getApplicationContext();
		this.accessToken = accessToken;
		this.state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * A session whose token was saved in the bundle, or null when the bundle holds none.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		String token = bundle.getString(PREFERENCES + "." + TOKEN);
		if(token == null) return null;
		Session session = new Session(context, token);
		session.callback = callback;
		return session;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored and the session always opens; the SDK opens without login UI only
	 * from a cached token and otherwise returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Builder(activity).build();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * This opens at once on the calling thread with a made-up token, while the SDK signs in
	 * through Facebook and passes through OPENING first.
	 */
	public void openForRead(OpenRequest request) {
		if(accessToken == null) {
			accessToken = UUID.randomUUID().toString();
			preferences(context).edit().putString(TOKEN, accessToken).commit();
		}
		callback = request.callback;
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		preferences(context).edit().remove(TOKEN).commit();
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		this.state = state;
		if(callback != null) callback.call(this, state, null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
