/*
 * Sixth registration screen: it asks for the codice fiscale and the place of birth. The fields are
 * filled from the session when either value was saved before, or from test resources in
 * application mode. Confirming saves both texts to the session without any checks. It then adds
 * them to the forwarded bundle as codice_fiscale and nascita_luogo and opens the province screen
 * Step07.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.SessionManager;
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;

import java.util.HashMap;

/**
 * 
 * REGISTRAZIONE 6
 * Richiedo Codice fiscale e luogo di nascita
 *
 */
public class RegistrazioneActivityStep06 extends Activity {
	
	/**
	 * The forwarded extras; this step adds codice_fiscale and nascita_luogo, replacing earlier
	 * values if the user confirms again.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	UserRegistered user;
	
	SessionManager session;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep06.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step06);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	// The copy keeps everything gathered up to the password step, so it reaches Step07 and
    	// beyond.
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
         
        //Get the saved params
        HashMap<String, String> userData = session.getUserRegDetails();
         
        EditText codiceFiscaleContent = (EditText) findViewById(R.id.CodiceFiscale);
        EditText luogoNascitaContent = (EditText) findViewById(R.id.LuogoNascita);
        
        // One stored key is enough to restore both fields; a missing one gives null, which leaves
        // that field empty.
        if((userData.get("codice_fiscale")!=null)||(userData.get("nascita_luogo")!=null)) {
        	codiceFiscaleContent.setText(userData.get("codice_fiscale"));
        	luogoNascitaContent.setText(userData.get("nascita_luogo"));
        }
        else {
        	//Get values in strings
        	if(Config.getApplicationMode(RegistrazioneActivityStep06.this)) {
        		// Both names are looked up at run time; a name that does not exist makes getString
        		// throw.
        		codiceFiscaleContent.setText(getResources().getString(getResources().getIdentifier("CF_test_reg", "string", getPackageName())));
        		luogoNascitaContent.setText(getResources().getString(getResources().getIdentifier("LuogoNascita_test_reg_value", "string", getPackageName())));
        	}
        }
    }
    
    /*
     * Funzione di Back
     */
    public void goBack(View v) {
    	Log.d("clickDebug", "goBack");
        this.finish();
    }
    
    /*
     * Funzione di pressione del tasto 'STEP6'
     */
    public void goNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep7");
    	
    	Intent i = new Intent();
    	
    	EditText codiceFiscaleContent = (EditText) findViewById(R.id.CodiceFiscale);
        // The text is taken as typed, with no format or length check, so an empty field forwards
        // an empty string.
        String codiceFiscale = codiceFiscaleContent.getText().toString();
        
        EditText luogoNascitaContent = (EditText) findViewById(R.id.LuogoNascita);
        String luogoNascita = luogoNascitaContent.getText().toString();
        
        // Saving before leaving lets this screen show the same values when the user comes back.
        session.addRegSessionValue("codice_fiscale",codiceFiscale);
        session.addRegSessionValue("nascita_luogo",luogoNascita);
        
    	bundle.putString("codice_fiscale", codiceFiscale);
    	bundle.putString("nascita_luogo", luogoNascita);
	    
	    i.putExtras(bundle);
	    
	    // This step always moves on to Step07, with no branch.
	    i.setClass(RegistrazioneActivityStep06.this, RegistrazioneActivityStep07.class);
	    
        startActivity(i);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep06.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep06.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
