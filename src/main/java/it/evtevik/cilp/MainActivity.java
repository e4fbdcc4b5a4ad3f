/*
 * Shows the full-screen start menu, where four buttons each open a different activity: login,
 * registration, free access and archive. None of them passes extras or finishes this screen, so
 * back returns here. Crash reporting and analytics start only when the application mode flag is
 * false, with analytics started in onStart and stopped in onStop.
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

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Config.getApplicationMode(MainActivity.this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		setContentView(R.layout.activity_main);
	}

     /**
      * Bound from the layout, as the View parameter suggests; the same holds for the other goTo
      * methods.
      */
     public void goToAccesso(View view)
        {
	    	Log.d("clickDebug", "Accesso");
            Intent myIntent = new Intent();
            myIntent.setClass(MainActivity.this, AccessoActivity.class);
       	    startActivity(myIntent);
    	 }
     
     public void goToRegistrazione(View view)
	 {
		Log.d("clickDebug", "Registrazione");
		Intent myIntent = new Intent();
		myIntent.setClass(MainActivity.this, RegistrazioneActivity.class);
		startActivity(myIntent);
	 }
     
     public void goToAccessoLibero(View view)
	 {
    	Log.d("clickDebug", "AccessoLibero");
		Intent myIntent = new Intent();
		myIntent.setClass(MainActivity.this, AccessoLiberoActivity.class);
		startActivity(myIntent);
	 }
     
     public void goToArchivio(View view)
	 {
    	Log.d("clickDebug", "Archivio");
		Intent myIntent = new Intent();
		myIntent.setClass(MainActivity.this, ArchivioActivity.class);
		startActivity(myIntent);
	 }
     
     @Override
	 public void onStart() {
		super.onStart();
		if(!Config.getApplicationMode(MainActivity.this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStart(this); 
     }
     
     @Override
     public void onStop() {
	   super.onStop();
	   // Uses the same condition as onStart, so every tracked start has a matching stop.
	   if(!Config.getApplicationMode(MainActivity.this) && Config.getAnalyticsEnabled())
		   EasyTracker.getInstance(this).activityStop(this); 
     }
     
}
