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
 * Registration page for region, country and postcode. It restores these values from the session
 * and passes them forward in the extras.
 */
public class RegistrazioneActivityStep11 extends Activity {
   
	// gestore dei dati di sessione
    SessionManager session;
    
    UserRegistered user;

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must stay before setContentView.
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_registrazione_step11);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);
        
        //create sessionManager class instance
        session = new SessionManager(getApplicationContext());
        
        //fetch user details 
        HashMap<String, String> userData = session.getUserRegDetails();

        // punto al campo regione
     	EditText regioneContent = (EditText) findViewById(R.id.Regione);
     	// punto al campo stato
     	EditText statoContent = (EditText) findViewById(R.id.Stato);
     	// punto al campo cap
     	EditText capContent = (EditText) findViewById(R.id.Cap);
     	
     	// setto i campi
     	if ( userData.get("stato") == null && userData.get("regione") == null && userData.get("cap") == null ) {
     			
     		// Test values are used only when none of "stato", "regione" and "cap" is in the
     		// session and the application mode is true.
     		if ( Config.getApplicationMode(this) ) {
		     	// associo la risorsa mettendo l'id identificativo, il valore da inserire, che risorsa è, il nome dell'applicazione
		     	regioneContent.setText(getResources().getString(getResources().getIdentifier("Regione_test_reg_value", "string", getPackageName())));
		     	statoContent.setText(getResources().getString(getResources().getIdentifier("Stato_test_reg_value", "string", getPackageName())));
		     	capContent.setText(getResources().getString(getResources().getIdentifier("Cap_test_reg_value", "string", getPackageName())));
		    }
     		
     	} else {
     		
     		// If any one of the three keys exists, all of them are set from the session, and the
     		// missing ones become empty text.
     		statoContent.setText(userData.get("stato"));
     		regioneContent.setText(userData.get("regione"));
     		capContent.setText(userData.get("cap"));

     	}
    }
    
	
	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	
	/**
	 * The values are saved in the session under "regione"/"stato"/"cap" and in the extras under
	 * "residenza_*". The next page relies on these extras, and the session keys must match the
	 * ones read in onCreate.
	 */
	public void goNextStep(View view) {
		Log.d("clickDebug","goStep12");

	    // creo l'intent
	    Intent intent = new Intent();
	    
		// punto al campo regione
	    EditText regioneResidenzaContent = (EditText) findViewById(R.id.Regione);	
	 	String regioneResidenza = regioneResidenzaContent.getText().toString();
	 	
    	// punto al campo stato
	    EditText statoResidenzaContent = (EditText) findViewById(R.id.Stato);	
	 	String statoResidenza = statoResidenzaContent.getText().toString();
	 	
    	// punto al campo cap
	    EditText capResidenzaContent = (EditText) findViewById(R.id.Cap);	
	 	String capResidenza = capResidenzaContent.getText().toString();
     	
	 	// creo la session
     	session.addRegSessionValue("regione", regioneResidenza);
     	session.addRegSessionValue("stato", statoResidenza);
     	session.addRegSessionValue("cap", capResidenza);
     	
     	// carico gli extra per il form
     	bundle.putString("residenza_regione", regioneResidenza);
     	bundle.putString("residenza_stato", statoResidenza);
     	bundle.putString("residenza_cap", capResidenza);

     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep11.this, RegistrazioneActivityStep12.class);

	    // This page stays on the back stack, so the user can come back to it.
	    RegistrazioneActivityStep11.this.startActivity(intent);	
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
