/*
 * Last step of the registration wizard. onCreate copies into bundle every extra gathered by the
 * earlier steps. doRegistrazione posts them all to the web service on an AsyncTask. doInBackground
 * sets message when the call fails. onPostExecute then uses the service's error when status is not
 * "ok", and with no message it shows registrazione_ok and opens AccessoActivity. message and
 * connectWs are fields the background and UI halves of that task share.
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
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.config.Config;
import it.evtevik.config.GetConnection;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.HttpClientException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * REGISTRAZIONE 14
 * Invio al web service di tutti i dati raccolti, poi l'accesso
 *
 */
public class RegistrazioneActivityStep14 extends Activity {

	/**
	 * Sent as the "function" parameter, which selects the service's operation.
	 */
	private static final String FUNCTION_WS = "registrazione";

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();

	/**
	 * Application context, set in onCreate and used both for GetConnection and for the success
	 * toast.
	 */
	Context context;

	/**
	 * Null means no error so far; onPostExecute reads a non-null value as failure.
	 */
	String message;

	/**
	 * Set only when GetConnection returns normally, so it is read only while message is still
	 * null.
	 */
	GetConnection connectWs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
			Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
		}

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_registrazione_step14);

		// copio gli extra
		bundle = CommonFunctions.copyBundle(this.getIntent().getExtras(), this.bundle);

		context = getApplicationContext();
	}

	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}

	/**
	 * Every answer collected by the wizard goes to the web service as data[name]; on success the
	 * login screen opens.
	 */
	public void doRegistrazione(View view) {
		Log.d("clickDebug","doRegistrazione");

		final List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("function", FUNCTION_WS));
		// Each extra becomes data[key]: cognome "Verdi" is sent as data[cognome]=Verdi.
		// String.valueOf turns an int such as 9 into "9" and a null value into "null".
		for (String key : bundle.keySet()) {
			listParams.add(new BasicNameValuePair("data[" + key + "]", String.valueOf(bundle.get(key))));
		}

		new AsyncTask<Integer, Integer, Boolean>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				// Cleared first so the error of an earlier tap cannot make this attempt look
				// failed.
				message = null;
				progressDialog = ProgressDialog.show(RegistrazioneActivityStep14.this, "", getResources().getString(R.string.elaborazione_in_corso));
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					// Runs off the UI thread. GetConnection throws HttpClientException on an I/O
					// failure and JSONException on a reply that is not JSON. The second catch
					// handles the JSONException.
					connectWs = new GetConnection(listParams, context);
				} catch (HttpClientException e) {
					Log.d("RegistrazioneActivityStep14 AsynkTask", "Error: Connection error");
					message = getResources().getString(R.string.connection_general_error);
					return false;
				} catch (Exception e) {
					// String.valueOf keeps a null exception message from reaching Log.e as null.
					Log.e("RegistrazioneActivityStep14 AsynkTask", String.valueOf(e.getMessage()));
					Crittercism.logHandledException(e);
					message = getResources().getString(R.string.connection_general_error);
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
				// A null message here means doInBackground returned true, so connectWs is set. A
				// status other than "ok", such as an email already in use, puts the server's error
				// text in the toast as it stands.
				if (message == null && !"ok".equals(connectWs.getStatus()))
					message = connectWs.getError();

				if (message != null) {
					Toast.makeText(RegistrazioneActivityStep14.this, message, Toast.LENGTH_LONG).show();
				} else {
					// Uses the application context, so the toast outlives this activity, which
					// finishes just below.
					Toast.makeText(context, getResources().getString(R.string.registrazione_ok), Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(RegistrazioneActivityStep14.this, AccessoActivity.class);
					startActivity(intent);
					// Finishing keeps back on the login screen from returning to this step.
					finish();
				}
			}
		}.execute(2000);
	}

	@Override
	public void onStart() {
		super.onStart();
		if ( Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled() ) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if ( Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled() ) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}
}
