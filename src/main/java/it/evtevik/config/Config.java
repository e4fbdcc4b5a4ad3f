package it.evtevik.config;

import android.content.Context;
import android.util.Log;

import it.evtevik.cilp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings: application (test) mode, crash reporting and analytics.
 */
public class Config {

	/**
	 * Both switches are on, so crash reporting and analytics follow application mode alone.
	 */
	private static final boolean CRITTERCISM_ENABLED = true;
	private static final boolean ANALYTICS_ENABLED = true;

	/**
	 * Application mode fills the forms with sample values and logs the clicks; it is the boolean
	 * resource application_mode, false as shipped.
	 */
	public static boolean getApplicationMode(Context context) {
		return context.getResources().getBoolean(R.bool.application_mode);
	}

	public static boolean getCrittercismEnabled() {
		return CRITTERCISM_ENABLED;
	}

	public static boolean getAnalyticsEnabled() {
		return ANALYTICS_ENABLED;
	}

	public static JSONObject getCrittercismConfig(Context context) {
		JSONObject config = new JSONObject();
		try {
			// Crash reports carry no logcat, and the package name stands as the version name.
			config.put("shouldCollectLogcat", false);
			config.put("customVersionName", context.getPackageName());
		} catch (JSONException e) {
			// The object is returned even then, with the keys put so far.
			Log.e("Config getCrittercismConfig", e.getMessage());
		}
		return config;
	}
}
