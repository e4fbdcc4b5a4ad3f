/*
 * Signs in a "libero" user by email alone. The form is prefilled from the saved libero session or,
 * when Config.getApplicationMode is true, from a test resource. doLogin validates the address,
 * then saves it through SessionManager in a background task. Whatever that task returns,
 * onPostExecute opens DownloadArchivioLiberoActivity and closes this screen.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.SessionManager;
import it.evtevik.config.Config;

import java.util.HashMap;

public class AccessoLiberoActivity extends Activity {

	Context context;
	
	/**
	 * Supplies the saved libero email, the address check and the save used by doLogin.
	 */
	SessionManager session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_accesso_libero);
		
		/*
		 * session manager instance
		 */
		session = new SessionManager(getApplicationContext());		
		context = getApplicationContext();
		
		// get user data from session
		HashMap<String, String> userData = session.getUserLiberoDetails();

		// if session is available
		EditText emailContent = (EditText) findViewById(R.id.email);

		// Only the email key is restored, since this sign-in has no password.
		if (userData.get("email_libero") != null) {
			emailContent.setText(userData.get("email_libero"));
		} else {
			if (Config.getApplicationMode(this)) {		
				// email value
				emailContent.setText(getResources().getString(getResources().getIdentifier("email_test_value", "string", getPackageName())));
			}
		}
	}
	
	public void goBack(View v) {
		// check mode
		if (Config.getApplicationMode(this)) {
			Log.d("clickDebug","goBack");
		}
		finish();
	}
	
	public void doLogin(View v) {
			
		EditText emailContent = (EditText) findViewById(R.id.email);
		
		final String email = emailContent.getText().toString();
				
		// An address that fails session.validate stops here with a toast, and no task is started.
		if (email == null || !session.validate(email)) {
			String messageToast = getResources().getString(getResources().getIdentifier("email_non_settata", "string", getPackageName()));
			Toast toast = Toast.makeText(context, messageToast, Toast.LENGTH_LONG);
			toast.show();
		} else {

			// email is final so this local AsyncTask can capture it; the session save runs on a
			// worker thread behind a modal progress dialog.
			class NotifyUser extends AsyncTask<Integer, Integer, Boolean> {
	
				ProgressDialog progressDialog;
	
				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(AccessoLiberoActivity.this, "", getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())));
				}
	
				@Override
				protected Boolean doInBackground(Integer... params) {
					boolean result;
					// The timeout passed to execute only keeps params non-null; its value is not
					// read.
					if (params == null) {
						result = false;
					} else {
	
						try {							
							// set libero user login
							session.createLoginLiberoSession(email);
							
							result = true;
						} catch (Exception e) {
							// A failed save is logged and the result becomes false.
							String ex = e.getMessage();
							Log.e("tag", ex);
							
							result = false;
						}
					}
					return result;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
	
					// Navigation ignores result, so a failed save still moves on to the download
					// screen.
					goToDownloadArchivioLibero();
				}
			}
			int timeout = 2000;
			new NotifyUser().execute(timeout);
		}
	}
	
	public void goToDownloadArchivioLibero() {
		if (Config.getApplicationMode(this)) {
			Log.d("clickDebug","AccessoLibero");
		}
		
		Intent intent = new Intent();
		intent.setClass(this, DownloadArchivioLiberoActivity.class);
		startActivity(intent);
		// finish drops this screen from the back stack.
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Uses the same conditions as onStop, so analytics start and stop calls stay paired.
		if (!Config.getApplicationMode(this)) {
			if (Config.getAnalyticsEnabled()) {
				//Analytics
				EasyTracker.getInstance(this).activityStart(this);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		if (!Config.getApplicationMode(this)) {
			if (Config.getAnalyticsEnabled()) {
				//Analytics
				EasyTracker.getInstance(this).activityStop(this);
			}
		}
	}

}
