/*
 * Shows a book's card from the launching intent's extras and downloads the book for the
 * free-section user. doDownload takes the email from SessionManager and the code from the extras.
 * It runs ResultList.DownloadTask with the extras' link and the zip path for that code. A null
 * result records the book with saveDownloadedList and opens the success screen with sezioneLibera
 * true. Any other result is shown as a toast. bundle is filled in onCreate and read again in
 * doDownload, so a click before onCreate has no data.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.config.Config;

/**
 * The card of a book of the free catalogue. Its download is for the free section's user: the zip
 * is fetched into the app's folder and recorded under that user's email. The server refuses a
 * book with a price.
 */
public class LibroSchedaActivity extends Activity {

	/**
	 * The launching intent's extras, kept so doDownload can read codice and link and pass the
	 * whole bundle to getPlistParams.
	 */
	private Bundle bundle;

	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_libro_scheda);

		session = new SessionManager(getApplicationContext());

		// getExtras is null for an intent without extras, and the lines below would then throw, so
		// the caller must supply the card's keys.
		bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.titolo_libro)).setText(bundle.getString("titolo"));
		((TextView) findViewById(R.id.autore_libro)).setText(bundle.getString("autore"));
		((TextView) findViewById(R.id.materia_libro)).setText(bundle.getString("materia"));
		// tier "0" is a free book
		String prezzo = bundle.getString("prezzo");
		((TextView) findViewById(R.id.prezzo_libro)).setText("0".equals(prezzo) ? getResources().getString(R.string.gratis) : prezzo);
		((TextView) findViewById(R.id.sinossi_libro)).setText(bundle.getString("sinossi"));
	}

	public void doDownload(View v) {
		Log.d("clickDebug", "doDownload");

		// email and codice are final so the anonymous task below can still read them in
		// onPostExecute.
		final String email = session.getUserLiberoDetails().get(SessionManager.KEY_EMAIL_LIBERO);
		final int codice = bundle.getInt("codice");
		// Shown before the task starts and dismissed first in onPostExecute, whatever the result.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.elaborazione_in_corso));

		new ResultList.DownloadTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// The success branch runs only on null: the record is saved before the next screen
				// opens, and finish keeps back from returning to this card.
				if (result == null) {
					ResultList.saveDownloadedList(ResultList.getPlistParams(bundle, email), String.valueOf(codice));

					Intent intent = new Intent();
					intent.putExtra("sezioneLibera", true);
					intent.setClass(LibroSchedaActivity.this, LibroSchedaDownloadOkActivity.class);
					startActivity(intent);
					finish();
				} else {
					// an answer of the server (its refusal) or no answer at all
					int message = result.startsWith("Server returned HTTP") ? R.string.download_rifiutato : R.string.connection_general_error;
					// The toast shows a local string resource chosen above, never the text the
					// task returned.
					Toast.makeText(LibroSchedaActivity.this, getResources().getString(message), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(bundle.getString("link"), ResultList.getZipFileFromCodice(codice));
	}

	/**
	 * The card is not finished, so back from the restore screen returns here.
	 */
	public void goToRipristinaAcquisti(View v) {
		Log.d("clickDebug", "goRipristinaAcquisti");
		Intent intent = new Intent();
		intent.setClass(this, LibroRipristinaAcquistiActivity.class);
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
