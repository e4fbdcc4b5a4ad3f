/*
 * Full-screen menu for the free-archive branch, built like DownloadArchivioActivity. onCreate sets
 * up the window and layout, the View-taking methods are layout click handlers, and onStart and
 * onStop wrap analytics. Here goToCilp and goToCredits start their targets without flags.
 * goToDownloadLibero, goToArchivio and goToRegistrazione use PREVIOUS_IS_TOP together with
 * REORDER_TO_FRONT, so an instance already in the task is brought forward. Only goBack finishes
 * this screen.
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
 * prima scelta archivio libero
 *
 */
public class DownloadArchivioLiberoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Crittercism
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		
		// The title-bar feature has to be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_download_archivio_libero);
	}
	
	/**
	 * torna indietro
	 * @param v
	 */
	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Brings MainActivity forward if it is already in the task, then closes this menu so back
		// does not reopen it.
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
		// No flags are set, so a new CilpActivity is pushed on top of this menu, which stays
		// underneath.
		startActivity(intent);
	}
	
	/**
	 * torna a crediti
	 * @param v
	 */
	public void goToCredits(View v) {
		Log.d("clickDebug", "goCredits");
		Intent intent = new Intent();
		intent.setClass(this, CreditsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * ritorna a Download Libero
	 * @param v
	 */
	public void goToDownloadLibero(View v) {
		Log.d("clickDebug", "Download");
		Intent intent = new Intent();
		intent.setClass(this, DownloadLiberoActivity.class);
		// If DownloadLiberoActivity is already in the task, REORDER_TO_FRONT moves that instance
		// up rather than stacking a copy. This menu is not finished, so it stays where it was in
		// the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * ritorna a Archivio
	 * @param v
	 */
	public void goToArchivio(View v) {
		Log.d("clickDebug", "Archivio");
		Intent intent = new Intent();
		intent.setClass(this, ArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * ritorna a Registrazione
	 * @param v
	 */
	public void goToRegistrazione(View v) {
		Log.d("clickDebug", "Registrazione");
		Intent intent = new Intent();
		intent.setClass(this, RegistrazioneActivity.class);
		// Registration is reached with the same reorder flags, so an open RegistrazioneActivity is
		// reused rather than duplicated.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The condition is kept identical to the one in onStop so that tracking start and stop
		// calls stay paired.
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
