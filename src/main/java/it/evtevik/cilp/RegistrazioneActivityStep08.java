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
 * One page of the registration wizard, for the birth date. Extras received from the previous page
 * are carried forward, and the three fields are stored in the session so they reappear when the
 * user returns.
 */
public class RegistrazioneActivityStep08 extends Activity {
   
	// gestore dei dati di sessione
    SessionManager session;
    
    UserRegistered user;

	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature further down must run before setContentView, or Android throws;
        // keep that order.
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_registrazione_step08);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        // Extras gathered on earlier pages go into this bundle, so the next page receives every
        // value collected so far plus this page's own.
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);
        
        //create sessionManager class instance
        session = new SessionManager(getApplicationContext());
        
        //fetch user details 
        HashMap<String, String> userData = session.getUserRegDetails();
        
        // punto al campo giorno
     	EditText giornoContent = (EditText) findViewById(R.id.giorno);
     	// punto al campo mese
     	EditText meseContent = (EditText) findViewById(R.id.mese);
     	// punto al campo anno
     	EditText annoContent = (EditText) findViewById(R.id.anno);
     	
     	// setto i campi
     	if ( userData.get("giorno") == null && userData.get("mese") == null && userData.get("anno") == null ) {
     			
     		// Sample values from string resources are filled in only when the session holds none
     		// of the three fields and the application mode is true. Otherwise the fields stay
     		// empty.
     		if ( Config.getApplicationMode(this) ) {
		     	// associo la risorsa mettendo l'id identificativo, il valore da inserire, che risorsa è, il nome dell'applicazione
		     	giornoContent.setText(getResources().getString(getResources().getIdentifier("Giorno_test_reg_value", "string", getPackageName())));
		     	meseContent.setText(getResources().getString(getResources().getIdentifier("Mese_test_reg_value", "string", getPackageName())));
		     	annoContent.setText(getResources().getString(getResources().getIdentifier("Anno_test_reg_value", "string", getPackageName())));
		    }
     		
     	} else {
     		
     		// If at least one of the three keys exists, all three are set from the session; a
     		// missing one gives setText(null).
     		giornoContent.setText(userData.get("giorno"));
     		meseContent.setText(userData.get("mese"));
     		annoContent.setText(userData.get("anno"));
     		
     	}
    }
    
	
	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	
	/**
	 * The text is saved both in the session, to refill this page later, and in the extras, for the
	 * rest of the wizard. Empty fields are passed on as empty strings with no check.
	 */
	public void goNextStep(View view) {
		Log.d("clickDebug","goStep9");

	    // creo l'intent
	    Intent intent = new Intent();
	    
		// punto al campo giorno
     	EditText giornoContent = (EditText) findViewById(R.id.giorno);	
     	String giorno = giornoContent.getText().toString();
     	
        // punto al campo mese
     	EditText meseContent = (EditText) findViewById(R.id.mese);	
     	String mese = meseContent.getText().toString();
     	
     	// punto al campo anno
     	EditText annoContent = (EditText) findViewById(R.id.anno);	
     	String anno = annoContent.getText().toString();
     	
     	// creo la session
     	session.addRegSessionValue("giorno", giorno);
     	session.addRegSessionValue("mese", mese);
     	session.addRegSessionValue("anno", anno);
     	
     	// carico gli extra per il form
     	bundle.putString("nascita_giorno", giorno);
     	bundle.putString("nascita_mese", mese);
     	bundle.putString("nascita_anno", anno);
     	
     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep08.this, RegistrazioneActivityStep09.class);

	    // This page is not finished, so goBack on the next page returns here with the fields still
	    // filled in.
	    RegistrazioneActivityStep08.this.startActivity(intent);	
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Analytics start and stop run under the same condition, so every activityStart has a
	  // matching activityStop.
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
