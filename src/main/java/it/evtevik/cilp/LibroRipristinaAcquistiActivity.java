/*
 * Shows the activity_libro_ripristina_acquisti layout full screen and loads no data of its own.
 * goBack finishes the screen, and goToHome brings MainActivity to the front before finishing.
 * Crittercism and analytics follow the same Config checks as the other screens.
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

public class LibroRipristinaAcquistiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		/*
		 * *********************************************
		 * 					CRITTERCISM 
		 * *********************************************
		 */
		if (Config.getApplicationMode(this) == false && Config.getCrittercismEnabled()) {
			
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
			
		}
		
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// Set after requestWindowFeature because Android requires window features to be requested
		// before the content view is added.
		setContentView(R.layout.activity_libro_ripristina_acquisti);
        
    }
    		
	public void goBack(View v) {
		
		Log.d("clickDebug", "goBack");

        this.finish();		
	}
	
	public void goToHome(View v) {
		
		Log.d("clickDebug", "goHome");
		
		Intent intent = new Intent();
		
		intent.setClass(this, MainActivity.class);
		
		// REORDER_TO_FRONT brings an existing MainActivity forward rather than creating a second
		// one, and finish() then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
        this.finish();		
	}
	
    @Override
    public void onStart() {
      // Paired with the activityStop call in onStop under the identical Config condition, so
      // tracking starts and stops together.
      super.onStart();
      
  		/*
  		 * ***************************************
  		 * 	GOOGLE ANALYTICS
  		 * ***************************************
  		 */
  		if (Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled()) {
  			
	  		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
	  		EasyTracker.getInstance(this).activityStart(this);
  		}

    }
	
    @Override
    public void onStop() {
      super.onStop();
      
  		/*
  		 * ***************************************
  		 * 	GOOGLE ANALYTICS
  		 * ***************************************
  		 */
  		if (Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled()) {
  			
     		EasyTracker.getInstance(this).activityStop(this);

  		}
      
    }
	
}
