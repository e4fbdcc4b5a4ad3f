/*
 * Confirms a finished download and offers two ways on. onCreate reads the sezioneLibera extra once
 * into a field. goToMenu uses that field to pick the menu, while goToArchivio always opens
 * ArchivioActivity. Both handlers finish this screen after starting the next one, so back never
 * returns to it.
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
 * Says the download ended, and leads to the archive or back to the menu of the user's section:
 * the free section when the extra sezioneLibera is true, the registered one otherwise.
 */
public class LibroSchedaDownloadOkActivity extends Activity {

	/**
	 * False unless the launching intent set the extra to true.
	 */
	private boolean sezioneLibera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_libro_scheda_download_ok);
		// An intent without sezioneLibera gives false, so goToMenu opens DownloadArchivioActivity.
		sezioneLibera = getIntent().getBooleanExtra("sezioneLibera", false);
	}

	public void goToArchivio(View v) {
		Log.d("clickDebug", "Archivio");
		Intent intent = new Intent();
		intent.setClass(this, ArchivioActivity.class);
		startActivity(intent);
		// Finishing here keeps back from the archive out of this confirmation.
		finish();
	}

	public void goToMenu(View v) {
		Log.d("clickDebug", "goMenu");
		Intent intent = new Intent();
		intent.setClass(this, sezioneLibera ? DownloadArchivioLiberoActivity.class : DownloadArchivioActivity.class);
		startActivity(intent);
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
