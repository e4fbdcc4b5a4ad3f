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
 * Registration page for the residence address and city. It follows the same pattern as the other
 * pages: the extras are carried forward and the values are kept in the session.
 */
public class RegistrazioneActivityStep09 extends Activity {
   
	// gestore dei dati di sessione
    SessionManager session;
    
    UserRegistered user;

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; moving it after causes a runtime
        // exception.
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_registrazione_step09);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);
        
        //create sessionManager class instance
        session = new SessionManager(getApplicationContext());
        
        //fetch user details 
        HashMap<String, String> userData = session.getUserRegDetails();

        // punto al campo indirizzo
     	EditText indirizzoResidenzaContent = (EditText) findViewById(R.id.IndirizzoResidenza);
     	// punto al campo citta
     	EditText cittaResidenzaContent = (EditText) findViewById(R.id.CittaResidenza);
     	
     	// setto i campi
     	if ( userData.get("indirizzo") == null && userData.get("citta") == null ) {
     			
     		// Test values are loaded only when both session keys are missing and the application
     		// mode is true.
     		if ( Config.getApplicationMode(this) ) {
		     	// associo la risorsa mettendo l'id identificativo, il valore da inserire, che risorsa è, il nome dell'applicazione
		     	indirizzoResidenzaContent.setText(getResources().getString(getResources().getIdentifier("Indirizzo_test_reg_value", "string", getPackageName())));
		     	cittaResidenzaContent.setText(getResources().getString(getResources().getIdentifier("Citta_test_reg_value", "string", getPackageName())));
		    }
     		
     	} else {
     		
     		// If either key is present, both fields are set from the session, and an absent value
     		// leaves the field empty.
     		indirizzoResidenzaContent.setText(userData.get("indirizzo"));
     		cittaResidenzaContent.setText(userData.get("citta"));

     	}
    }
    
	
	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	
	/**
	 * The values go to the session under "indirizzo"/"citta" and to the extras under
	 * "residenza_*"; the two sets of keys differ, so keep them separate.
	 */
	public void goNextStep(View view) {
		Log.d("clickDebug","goStep10");

	    // creo l'intent
	    Intent intent = new Intent();
	    
		// punto al campo indirizzo
	    EditText indirizzoResidenzaContent = (EditText) findViewById(R.id.IndirizzoResidenza);	
	 	String indirizzoResidenza = indirizzoResidenzaContent.getText().toString();
	 	
    	// punto al campo citta
	    EditText cittaResidenzaContent = (EditText) findViewById(R.id.CittaResidenza);	
	 	String cittaResidenza = cittaResidenzaContent.getText().toString();
     	
	 	// creo la session
     	session.addRegSessionValue("indirizzo", indirizzoResidenza);
     	session.addRegSessionValue("citta", cittaResidenza);
     	
     	// carico gli extra per il form
     	bundle.putString("residenza_indirizzo", indirizzoResidenza);
     	bundle.putString("residenza_citta", cittaResidenza);

     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep09.this, RegistrazioneActivityStep10.class);

	    // This activity stays on the back stack for returning from the next page.
	    RegistrazioneActivityStep09.this.startActivity(intent);	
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
