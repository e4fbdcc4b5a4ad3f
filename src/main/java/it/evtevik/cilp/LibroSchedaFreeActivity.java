/*
 * Fills a book card's text views from the launching intent's extras. doDownload forwards the same
 * bundle unchanged to LibroSchedaDownloadActivity. Keys that are not displayed, such as any the
 * download screen needs, still travel on with it. The card stays on the stack beneath the download
 * screen.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.config.Config;

/**
 * The card of a book found by a registered user's search; its download goes on with the same
 * extras.
 */
public class LibroSchedaFreeActivity extends Activity {

	/**
	 * Set in onCreate and reused by doDownload, so the next screen gets exactly the extras this
	 * one received.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_libro_scheda_free);

		// A null from getExtras would make the setText lines throw, so the caller must always pass
		// the card's keys.
		bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.titolo_libro)).setText(bundle.getString("titolo"));
		((TextView) findViewById(R.id.sottotitolo_libro)).setText(bundle.getString("sottotitolo"));
		((TextView) findViewById(R.id.autore_libro)).setText(bundle.getString("autore"));
		((TextView) findViewById(R.id.materia_libro)).setText(bundle.getString("materia"));
		((TextView) findViewById(R.id.dimensione_libro)).setText(bundle.getString("dimensione"));
		((TextView) findViewById(R.id.sinossi_libro)).setText(bundle.getString("sinossi"));
	}

	public void doDownload(View v) {
		Log.d("clickDebug", "doDownload");
		// putExtras copies every entry of bundle into the new intent. No finish follows, so back
		// returns to this card.
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, LibroSchedaDownloadActivity.class);
		startActivity(intent);
	}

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
