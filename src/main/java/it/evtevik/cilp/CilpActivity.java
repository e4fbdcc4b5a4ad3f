/*
 * A full-screen static screen with a back action and a link to the credits screen. It starts crash
 * reporting on creation and analytics for its visible lifetime, both only when the application
 * mode flag is false.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.config.Config;

public class CilpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			// Init crittecism		
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
	
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cilp);
	}

	
	public void goBack(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goBack");
		finish();
	}
	
	/**
	 * Finishing after launching CreditsActivity means Back from the credits does not return here.
	 */
	public void goToCredits(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goCredits");
		
		Intent intent = new Intent();
		intent.setClass(this, CreditsActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Analytics start and stop are paired across onStart and onStop under the same Config
	 * condition.
	 */
	@Override
	public void onStart() {
		 super.onStart();
		 if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			 EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
		  EasyTracker.getInstance(this).activityStop(this);
	}

}
