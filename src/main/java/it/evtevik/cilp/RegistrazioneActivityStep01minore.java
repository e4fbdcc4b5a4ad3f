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

/**
 * 
 * REGISTRAZIONE 1
 * Selezione della tipologia: Persona/Ente
 *
 */
public class RegistrazioneActivityStep01minore extends Activity {
	
	/**
	 * Replaced in onCreate with the result of copyBundle. Later puts all go into this same
	 * instance, so a value set by one tap is still there on the next tap.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	UserRegistered user;
	
	SessionManager session;
	 
    /**
     * Persona/Ente choice screen: it takes the incoming extras and passes them on to Step02 with
     * the chosen tipologia.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep01minore.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// Must come after requestWindowFeature above, because Android rejects window features once
    	// content has been set.
    	setContentView(R.layout.activity_registrazione_step01minore);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
    }
    
    /*
     * Funzione di Back
     */
    public void goBack(View v) {
    	Log.d("clickDebug", "goBack");
        this.finish();
    }
    
    /*
     * Funzione di pressione del tasto 'STEP2' per tutti
     */
    public void goNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep2");
    	
    	Intent i = new Intent();
    	
    	// This reads from bundleTmp, not bundle. After an Enti tap the field holds "e", and this
    	// resets it to the received value if the user comes back and picks this button.
    	bundle.putString("tipologia", bundleTmp.getString("tipologia")); // la tipologia ricevuta, anche dopo un passaggio per Enti
	    i.putExtras(bundle);
	    i.setClass(RegistrazioneActivityStep01minore.this, RegistrazioneActivityStep02.class);
	    
        startActivity(i);
    }
    
    /*
     * Funzione di pressione del tasto 'STEP2' per Enti
     */
    public void goNextStepEnte(View v) {
    	
    	Log.d("clickDebug", "goStep2");
    	
    	Intent i = new Intent();
    	
    	// Step02 sends only exactly "e" through Step03, so any other value skips the Enti screen.
    	bundle.putString("tipologia","e"); //E sta per Enti, mi serve per il metodo successivo
    	
	    i.putExtras(bundle);
	    i.setClass(RegistrazioneActivityStep01minore.this, RegistrazioneActivityStep02.class);
	    
        startActivity(i);
    }
    
    /**
     * Same condition as in onStop, so every activityStart is matched by an activityStop.
     */
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep01minore.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep01minore.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
