/*
 * Signs a registered user in from an email and password form and, on success, stores the
 * credentials in the session and opens the voice-over screen. onCreate prefills the form from the
 * saved session or, when Config.getApplicationMode is true, from test string resources. doLogin
 * copies the fields into a Bundle and runs a background task that builds a UserRegistered from it.
 * The task reports back through the activity fields message and user, which onPreExecute clears,
 * doInBackground fills and onPostExecute reads to pick a toast or move on.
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
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.WifiClientException;

import java.util.HashMap;

public class AccessoActivity extends Activity {
	
	/**
	 * Read in onCreate to prefill the form; written only after a login whose status is "ok".
	 */
	SessionManager session;
	
	Context context;
	
	/**
	 * Localized error text set by the background task on a Wifi or HTTP exception; when non-null
	 * it wins over any user result in onPostExecute.
	 */
	String message;
	
	/**
	 * Result of the current login attempt; it stays null when the request throws, which
	 * onPostExecute reports as a connection error.
	 */
	UserRegistered user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crash reporting starts only outside the mode flagged by Config.getApplicationMode and
		// only when Config enables it.
		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
		
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_accesso);
		
		/*
		 * session manager instance
		 */
		session = new SessionManager(getApplicationContext());
		context = getApplicationContext();

		// get user data from session
		HashMap<String, String> userData = session.getUserDetails();

		// if session is available
		EditText emailContent = (EditText) findViewById(R.id.email);
		EditText passwordContent = (EditText) findViewById(R.id.password);

		// A saved email means an earlier successful login, so both saved fields are restored
		// together.
		if (userData.get("email") != null) {
			emailContent.setText(userData.get("email"));
			passwordContent.setText(userData.get("password"));
		} else {
			// Test values are looked up by resource name, so this branch needs string resources
			// named email_test_value and password_test_value.
			if (Config.getApplicationMode(this)) {		
				// email and password value
				emailContent.setText(getResources().getString(getResources().getIdentifier("email_test_value", "string", getPackageName())));
				passwordContent.setText(getResources().getString(getResources().getIdentifier("password_test_value", "string", getPackageName())));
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
		EditText passwordContent = (EditText) findViewById(R.id.password);
		String email = emailContent.getText().toString();
		String password = passwordContent.getText().toString();
		
			Log.d("userdata email", email);
				
			// Final so the local task class can capture it; the same Bundle feeds UserRegistered
			// and is read back to save the session.
			final Bundle bndl = new Bundle();
	
			bndl.putString("email", email);
			bndl.putString("password", password);
			
			// doInBackground runs on a worker thread while onPreExecute and onPostExecute run on
			// the UI thread, so message and user are written off the UI thread and read only after
			// the task completes.
			class LoginUser extends AsyncTask<Integer, Integer, Boolean> {
	
				ProgressDialog progressDialog;
	
				@Override
				protected void onPreExecute() {
					// clear the outcome of any previous attempt
					message = null;
					user = null;
					// The modal dialog blocks further taps until onPostExecute dismisses it.
					progressDialog = ProgressDialog.show(AccessoActivity.this, "", getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())));
				}
	
				@Override
				protected Boolean doInBackground(Integer... params) {
					boolean result;
					// params holds the single timeout passed to execute, so it is non-null here;
					// its value is not read.
					if (params == null) {
						result = false;
					} else {
	
						try {
							Log.d("tag", "login");
							// The constructor performs the request; the exception type it throws
							// selects the error branch below.
							UserRegistered userRegisterInternal = new UserRegistered(context, bndl);
							user = userRegisterInternal.getUserRegistered();
	
							result = true;
						} catch (WifiClientException e) {
							Log.d("AccessoActivity AsynkTask", "Error: Wifi error");
	
							// Wifi failures and general HTTP failures map to different string
							// resources, so the user gets different advice for each.
							String errorConnection = "check_wifi_config";
							int id = getResources().getIdentifier(errorConnection, "string",getPackageName());
							message = getResources().getString(id);
							result = false;
						} catch (HttpClientException e) {
	
							Log.d("AccessoActivity AsynkTask","Error: Connection error");
	
							String errorConnection = "connection_general_error";
							int id = getResources().getIdentifier(errorConnection, "string",getPackageName());
							message = getResources().getString(id);
	
							result = false;
						} catch (Exception e) {
							// Any other exception leaves message null and user unset, which
							// onPostExecute shows as "Connection error"; the exception also goes
							// to crash reporting.
							String ex = e.getMessage();
							Log.e("tag", String.valueOf(ex));
							
				       		Crittercism.logHandledException(e);
							
							result = false;
						}
					}
					return result;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					// Dismissed first so the dialog closes on every branch.
					progressDialog.dismiss();
	
					/*
					 * If failed for generic connections settings alert
					 * displaying message
					 */
					if (message != null) {
						Toast.makeText(context, message, Toast.LENGTH_LONG)
								.show();
					}
	
					else {
						// Reached when no error message was set but no user was produced.
						if (user == null) {
							Toast.makeText(context, "Connection error", Toast.LENGTH_LONG)
								.show();
						} else {
		
							// logged
							if (!user.getStatus().equals("ok")) {
								// A status other than "ok" means the server answered but refused;
								// its error text is shown and the session is left unchanged.
								Toast.makeText(
									AccessoActivity.this,
									user.getError(),
									Toast.LENGTH_LONG).show();
							} else {
	
								// Credentials are saved only here, so the next onCreate can
								// prefill them.
								session.createLoginSession(bndl.getString("email"), bndl.getString("password"));
								
								user = null;
	
								goToVoiceOver();
							}
						}
					}
				}
			}
			// Passed only so doInBackground sees non-null params.
			int timeout = 2000;
			new LoginUser().execute(timeout);
	}
		
	/**
	 * finish removes the login screen from the back stack, so Back from VoiceOverActivity does not
	 * return here.
	 */
	public void goToVoiceOver() {
		Intent intent = new Intent();
		intent.setClass(this, VoiceOverActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Uses the same two conditions as onStop, so each analytics start has a matching stop.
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
