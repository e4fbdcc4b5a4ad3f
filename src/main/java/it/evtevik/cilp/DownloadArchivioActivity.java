/*
 * Full-screen menu that sends button presses on to other screens. onCreate may start crash
 * reporting, hides the title bar, sets fullscreen and then inflates the layout. The public go*
 * methods take a View so the layout can bind them as click handlers. goBack brings an existing
 * MainActivity forward and closes this screen. The other go* methods start their target with
 * FLAG_ACTIVITY_NEW_TASK and leave this screen on the stack. onStart and onStop wrap analytics
 * tracking under the same config check.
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

/**
 * download scelta archivio attivita'
 *
 */
public class DownloadArchivioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Crash reporting starts only when Config.getApplicationMode returns false and Crittercism
		// is enabled in Config.
		super.onCreate(savedInstanceState);
		//Crittercism
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_download_archivio);
	}
	
	/**
	 * torna indietro
	 * @param v
	 */
	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// REORDER_TO_FRONT moves an existing MainActivity instance to the top instead of creating
		// a second one. The finish call that follows removes this screen, so pressing back from
		// MainActivity does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * torna home
	 * @param v
	 */
	public void goToCilp(View v) {
		Log.d("clickDebug", "goCilp");
		Intent intent = new Intent();
		intent.setClass(this, CilpActivity.class);
		// NEW_TASK is set, but this activity is not finished, so returning from the target can
		// land back on this menu.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * torna crediti
	 * @param v
	 */
	public void goToCredits(View v) {
		Log.d("clickDebug", "goCredits");
		Intent intent = new Intent();
		intent.setClass(this, CreditsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * torna cambioPassword 
	 * @param v
	 */
	public void goToCambioPassword(View v) {
		Log.d("clickDebug", "goCambioPassword");
		Intent intent = new Intent();
		intent.setClass(this, CambioPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * ritorna a Download
	 * @param v
	 */
	public void goToDownload(View v) {
		Log.d("clickDebug", "Download");
		Intent intent = new Intent();
		intent.setClass(this, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * ritorna alla lista archivio
	 * @param v
	 */
	public void goToArchivio(View v) {
		Log.d("clickDebug", "Archivio");
		Intent intent = new Intent();
		intent.setClass(this, ArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The start and stop calls share the same condition so that analytics sees them as a
		// matched pair for this screen.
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
