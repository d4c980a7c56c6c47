// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): each call the app makes is written to the log, nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void setLogEnabled(boolean enabled) {
		Log.d(TAG, "setLogEnabled " + enabled);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setReportLocation(boolean report) {
		Log.d(TAG, "setReportLocation " + report);
	}

	public static void onPageView() {
		Log.d(TAG, "onPageView");
	}

	public static void logEvent(String event) {
		Log.d(TAG, "logEvent " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.d(TAG, "logEvent " + event + " " + params);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		Log.d(TAG, "logEvent " + event + " " + params + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String event) {
		Log.d(TAG, "endTimedEvent " + event);
	}
}
