package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent: it sends nothing and logs each call through
 * android.util.Log with the tag "FlurryAgent"; logEvent puts the event name in the message.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init");
	}

	public static void setContinueSessionMillis(long millis) {
		Log.i(TAG, "setContinueSessionMillis: " + millis);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent: " + eventId);
	}

	public static String getReleaseVersion() {
		return "FlurryAgent stand-in 1.0";
	}
}
