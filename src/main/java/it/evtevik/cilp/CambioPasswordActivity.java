/*
 * Changes the logged-in user's password in two server steps run off the UI thread. doCambia takes
 * the email from SessionManager and the current, new and confirmation passwords from the form.
 * Locally it only rejects a new password shorter than minPasswordChar. The background task logs in
 * through UserRegistered to get a token, then calls changePassword with the token and both new
 * values. Its outcome is left in the shared message and user fields, which onPostExecute turns
 * into a toast.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class CambioPasswordActivity extends Activity {
	/**
	 * Application context, also used by the background task and for the error toast.
	 */
	Context context;
	/**
	 * Error text written by the background task and read in onPostExecute; null means no error was
	 * recorded.
	 */
	String message;
	SessionManager session;
	UserRegistered user;	
	/**
	 * Minimum new-password length: "abc1234" (7) is rejected, "abc12345" (8) is accepted.
	 */
	int minPasswordChar = 8;
	String nuovaPassword = "";
	String confermaNuovaPassword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			// Init crittecism		
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
			
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cambio_password);
		
		session = new SessionManager(getApplicationContext());
		
		context = getApplicationContext();
		
		
		// When the application mode flag is true, the current-password field is prefilled from a
		// string resource.
		if (Config.getApplicationMode(this)) {
			EditText passwordContent = (EditText) findViewById(R.id.password);
			passwordContent.setText(getResources().getString(getResources().getIdentifier("password_test_value", "string", getPackageName())));

		}
	}
	
	public void doAnnulla(View v) {
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "doAnnulla");
		finish();
	}
	
	public void doCambia(View v){

		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "doCambia");

		// The session map supplies the email under the key "email".
		HashMap<String, String> userdata = session.getUserDetails();
		
		final String emailSession = userdata.get("email");
		final String passwordSession = userdata.get("password");
		
		EditText passwordContent = (EditText) findViewById(R.id.password);
		String password = passwordContent.getText().toString();

		EditText nuovaPasswordContent = (EditText) findViewById(R.id.nuova_password);
		nuovaPassword = nuovaPasswordContent.getText().toString();

		EditText confermaNuovaPasswordContent = (EditText) findViewById(R.id.conferma_password);
		confermaNuovaPassword = confermaNuovaPasswordContent.getText().toString();
		
		// Starts with email and current password for the login step; the background task adds the
		// token and new passwords before changePassword.
		final Bundle bndl = new Bundle();
		bndl.putString("email", emailSession);
		bndl.putString("password", password);
		
		// Only the length is checked here; both new-password values are forwarded to
		// changePassword as typed.
		if (nuovaPassword.length() < minPasswordChar) {
			String alert = getResources().getString(R.string.cambia_password_err_inferiore_min_caratteri);
			final Toast toast = Toast.makeText(this,
					alert,
					Toast.LENGTH_LONG);
			toast.show();
		}
		else {
			

			new AsyncTask<Integer, Integer, Boolean>() {
				ProgressDialog progressDialog;
				protected void onPreExecute() {
					// clear the outcome of any previous attempt
					message = null;
					progressDialog = ProgressDialog.show(CambioPasswordActivity.this, "", "Loading...");
				}
				protected Boolean doInBackground(Integer ... params) {
					// execute(2000) passes one value, so this guard does not stop that call.
					if (params == null) {
						return false;
					}

					try {
						// The login status must be "ok" before its token is used; otherwise its
						// error becomes the message and changePassword is not called.
						user = new UserRegistered(context, bndl);

						if (!user.getStatus().equals("ok")) {
							message = user.getError();
						} else {
							bndl.putString("token", user.getToken());
							bndl.putString("nuova_password", nuovaPassword);
							bndl.putString("conferma_password", confermaNuovaPassword);
							// changePassword updates the same object's status and error, which are
							// checked next.
							user.changePassword(context, bndl);
							System.out.println(user.getObj());
							if (!user.getStatus().equals("ok")) {
								message = user.getError();
							} 
						}
					} catch (WifiClientException e) {
						Log.d("CambioPasswordActivity AsynkTask", "Error: Wifi error");
						message = "Check your Wifi configuration";
						return false;
					} catch (HttpClientException e) {
						Log.d("CambioPasswordActivity AsynkTask", "Error: Connection error");
						message = "Connection error";
						return false;
					}
					catch (Exception e) {
						Log.e("tag", String.valueOf(e.getMessage()));
						Crittercism.logHandledException(e);   											
						message = "Connection error";
						return false;
					}
					return true;
				}
				// A null message means both calls succeeded or gave no error text. The status is
				// then checked again, so an "ok" status shows the success string.
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					if (message == null) {
						if (!user.getStatus().equals("ok")) {
							message = user.getError();
						}
						else {
							message = getResources().getString(R.string.cambia_password_ok);
						}
						final Toast toast = Toast.makeText(CambioPasswordActivity.this,
								message,
								Toast.LENGTH_LONG);        				
						toast.show();	   					
					}		
					else {
						// Errors recorded in message are shown with the application context.
						final Toast toast = Toast.makeText(context,
								message,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}.execute(2000);
		}	
	}
		
	@Override
	public void onStart() {
		 super.onStart();
		 if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			 EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Ends the analytics session opened in onStart under the same condition.
	 */
	@Override
	public void onStop() {
	  super.onStop();
	  if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
		  EasyTracker.getInstance(this).activityStop(this);
	}
}
