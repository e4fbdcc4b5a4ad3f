/*
 * Shows the credits full screen with no title bar, and goBack closes it. In onCreate, crash
 * reporting starts only outside application mode and only when Config enables it. Analytics
 * follows onStart and onStop under the same two conditions.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.config.Config;

/**
 * The credits, and back.
 */
public class CreditsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		// requestWindowFeature must run before setContentView, or Android throws once the content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_credits);
	}

	/**
	 * Public, void and taking a View, which is the signature Android needs for an onClick handler
	 * named in a layout.
	 */
	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStop(this);
	}
}
