/*
 * Stand-in for the Crittercism crash-reporting SDK, which no registry serves. It only logs what
 * the app hands it and sends nothing anywhere.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {

	private static final String TAG = "Crittercism";

	public static void initialize(Context context, String appId, JSONObject config) {
		Log.d(TAG, "initialize " + appId + " " + config);
	}

	public static void logHandledException(Throwable throwable) {
		Log.w(TAG, "handled exception", throwable);
	}
}
