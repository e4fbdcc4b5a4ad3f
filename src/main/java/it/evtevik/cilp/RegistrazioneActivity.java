/*
 * Shows the first registration screen, where each of three buttons opens the next step with a type
 * code and a guardian flag. Two buttons send type "s" or "e" with flag "0" to
 * RegistrazioneActivityStep02. The third sends type "g" with flag "1" to
 * RegistrazioneActivityStep01minore instead. Crash reporting and analytics run only when the
 * application mode flag is false.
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

public class RegistrazioneActivity extends Activity {
/**
 * One Bundle is reused for every click. Each handler writes both keys, so an earlier choice is
 * overwritten rather than carried into the next intent.
 */
private Bundle bundle = new Bundle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(RegistrazioneActivity.this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		setContentView(R.layout.activity_registrazione);
	}
	
	
	/**
	 * Only finishes this screen, which returns to whatever started it.
	 */
	public void goBack(View view)
	{
		Log.d("clickDebug", "goBack");
        finish();
	}
	
	public void goNextStepPersonaSingola(View view)
    {
		Log.d("clickDebug", "goStep2");
        Intent myIntent = new Intent();
        // A second tap after returning from the next step puts the same values again, so the
        // extras stay the same.
        bundle.putString("tipologia","s");
        bundle.putString("flag_tutoreDiMinore","0");
        myIntent.putExtras(bundle);
        myIntent.setClass(RegistrazioneActivity.this, RegistrazioneActivityStep02.class);
   	    startActivity(myIntent);
	 }
	
	public void goNextStepEnte(View view)
    {
		Log.d("clickDebug", "goStep2");
        Intent myIntent = new Intent();
        bundle.putString("tipologia","e");
        bundle.putString("flag_tutoreDiMinore","0");
        myIntent.putExtras(bundle);
        myIntent.setClass(RegistrazioneActivity.this, RegistrazioneActivityStep02.class);
   	    startActivity(myIntent);
	 }
	
	public void goStep01minore(View view)
    {
		Log.d("clickDebug", "goStep01minore");
        Intent myIntent = new Intent();
        // Both keys are overwritten here too, so a return after choosing "s" or "e" does not leave
        // flag "0" behind.
        bundle.putString("tipologia", "g");
        bundle.putString("flag_tutoreDiMinore","1");
        myIntent.putExtras(bundle);
        myIntent.setClass(RegistrazioneActivity.this, RegistrazioneActivityStep01minore.class);
   	    startActivity(myIntent);
	 }
	
    @Override
	public void onStart() {
		super.onStart();
		if(!Config.getApplicationMode(RegistrazioneActivity.this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStart(this); 
    }
    
    @Override
    public void onStop() {
	   super.onStop();
	   // Stops analytics under the same condition as onStart, so start and stop stay paired.
	   if(!Config.getApplicationMode(RegistrazioneActivity.this) && Config.getAnalyticsEnabled())
		   EasyTracker.getInstance(this).activityStop(this); 
    }
}
