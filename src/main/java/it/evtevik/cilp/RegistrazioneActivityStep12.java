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
 * Registration page for the landline, office and mobile numbers. Here the session keys and the
 * extras keys have the same names.
 */
public class RegistrazioneActivityStep12 extends Activity {
   
	// gestore dei dati di sessione
    SessionManager session;
    
    UserRegistered user;

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView.
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_registrazione_step12);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);
        
        //create sessionManager class instance
        session = new SessionManager(getApplicationContext());
        
        //fetch user details 
        HashMap<String, String> userData = session.getUserRegDetails();

        // punto al campo telefono
     	EditText telefonoContent = (EditText) findViewById(R.id.Telefono);
     	// punto al campo telefono ufficio
     	EditText telefonoUfficioContent = (EditText) findViewById(R.id.TelefonoUfficio);
     	// punto al campo cellulare
     	EditText cellulareContent = (EditText) findViewById(R.id.Cellulare);
     	
     	// setto i campi
     	if ( userData.get("telefono") == null && userData.get("telefono_ufficio") == null && userData.get("cellulare") == null ) {
     			
     		// Test phone numbers are filled in only when all three session keys are missing and
     		// the application mode is true.
     		if ( Config.getApplicationMode(this) ) {
		     	// associo la risorsa mettendo l'id identificativo, il valore da inserire, che risorsa è, il nome dell'applicazione
     			telefonoContent.setText(getResources().getString(getResources().getIdentifier("Telefono_test_reg_value", "string", getPackageName())));
	     		telefonoUfficioContent.setText(getResources().getString(getResources().getIdentifier("TelefonoUfficio_test_reg_value", "string", getPackageName())));
	     		cellulareContent.setText(getResources().getString(getResources().getIdentifier("Cellulare_test_reg_value", "string", getPackageName())));
		    }
     		
     	} else {
     		
     		// If at least one key exists, all three fields are taken from the session; the absent
     		// ones come out empty.
     		telefonoContent.setText(userData.get("telefono"));
     		telefonoUfficioContent.setText(userData.get("telefono_ufficio"));
     		cellulareContent.setText(userData.get("cellulare"));

     	}
    }
    
	
	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	
	/**
	 * The numbers are sent as typed, with no format check, and empty fields are stored as empty
	 * strings.
	 */
	public void goNextStep(View view) {
		Log.d("clickDebug","goStep13");

	    // creo l'intent
	    Intent intent = new Intent();
	    
		// punto al campo telefono
	    EditText telefonoContent = (EditText) findViewById(R.id.Telefono);	
	 	String telefono = telefonoContent.getText().toString();
	 	
    	// punto al campo telefono ufficio
	    EditText telefonoUfficioContent = (EditText) findViewById(R.id.TelefonoUfficio);	
	 	String telefonoUfficio = telefonoUfficioContent.getText().toString();
	 	
    	// punto al campo cellulare
	    EditText cellulareContent = (EditText) findViewById(R.id.Cellulare);	
	 	String cellulare = cellulareContent.getText().toString();
     	
	 	// creo la session
     	session.addRegSessionValue("telefono", telefono);
     	session.addRegSessionValue("telefono_ufficio", telefonoUfficio);
     	session.addRegSessionValue("cellulare", cellulare);
     	
     	// carico gli extra per il form
     	bundle.putString("telefono", telefono);
     	bundle.putString("telefono_ufficio", telefonoUfficio);
     	bundle.putString("cellulare", cellulare);

     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep12.this, RegistrazioneActivityStep13.class);

	    // This page is not finished, so pressing back returns to it.
	    RegistrazioneActivityStep12.this.startActivity(intent);	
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
