package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (sign-in is not rebuilt here): only the states
 * that the app and the stand-in Session use.
 */
public enum SessionState {
	/**
	 * The SDK's enum also has OPENING and OPENED_TOKEN_UPDATED, which this stub lacks.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
