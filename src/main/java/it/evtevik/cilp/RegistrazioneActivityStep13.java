/*
 * Records a disability type in one registration step: each of the seven button handlers writes an
 * integer code under "invalidita_tipo_disabilita" into the bundle copied from the incoming extras,
 * then goNextStep forwards the whole bundle to RegistrazioneActivityStep14. Crash reporting and
 * analytics run only when Config.getApplicationMode returns false and their own flag is on.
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

import it.evtevik.classes.SessionManager;
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;

public class RegistrazioneActivityStep13 extends Activity {
   
	// gestore dei dati di sessione
    SessionManager session;
    
    UserRegistered user;

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Must follow requestWindowFeature, which the platform rejects once content has been set.
        setContentView(R.layout.activity_registrazione_step13);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        // Carries forward the fields gathered by earlier steps, so the bundle sent onward holds
        // every registration value so far.
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);
        
    }
    



	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	
	/**
	 * Takes no View, so it is called only by the handlers below; it sends the bundle as it stands,
	 * so the code must be put first.
	 */
	public void goNextStep() {
		Log.d("clickDebug","goStep14");

	    // creo l'intent
	    Intent intent = new Intent();
     	

     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep13.this, RegistrazioneActivityStep14.class);

	    RegistrazioneActivityStep13.this.startActivity(intent);	
	}

	/**
	 * Putting the same key again overwrites it, so coming back and tapping another button replaces
	 * the earlier choice.
	 */
	public void setNonVedente(View view) {
		bundle.putInt("invalidita_tipo_disabilita",1);
		this.goNextStep();
	}
	
	public void setIpovedente(View view) {
		bundle.putInt("invalidita_tipo_disabilita",2);
		this.goNextStep();
	}
		
	public void setDislessico(View view) {
		bundle.putInt("invalidita_tipo_disabilita",3);
		this.goNextStep();
	}
	
	public void setParaplegico(View view) {
		bundle.putInt("invalidita_tipo_disabilita",4);
		this.goNextStep();
	}
	
	public void setAnziano(View view) {
		bundle.putInt("invalidita_tipo_disabilita",5);
		this.goNextStep();
	}
	
	public void setMaculopatico(View view) {
		bundle.putInt("invalidita_tipo_disabilita",7);
		this.goNextStep();
	}
	
	/**
	 * This sends 6 and setMaculopatico sends 7, so the codes do not follow method order.
	 */
	public void setDifficoltaVarie(View view) {
		bundle.putInt("invalidita_tipo_disabilita",6);
		this.goNextStep();
	}
	
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Start and stop use the same test, so each tracked start gets its matching stop.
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
