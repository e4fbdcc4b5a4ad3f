/*
 * Second registration screen: it asks for prefix, first name and surname. The fields are filled
 * from values saved in the registration session, or from test string resources when nothing is
 * saved and the application mode flag is on. Extras from the previous screen are copied into a
 * bundle that grows from step to step. Confirming writes the three values to both the session and
 * the bundle. The tipologia value then picks the next screen: "e" opens the entity screen Step03,
 * and anything else goes straight to the e-mail screen Step04.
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
 * REGISTRAZIONE 2
 * Richiedo prefisso, nome e cognome
 *
 */
public class RegistrazioneActivityStep02 extends Activity {
	
	/**
	 * The extras passed on to the next step. This step adds prefisso, nome and cognome; if the
	 * user comes back here and confirms again, putString overwrites the earlier values.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	UserRegistered user;
	
	/**
	 * Holds the values typed at each step, so a screen opened again later can show them.
	 */
	SessionManager session;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep02.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step02);
    	
    	// The incoming extras are kept in bundleTmp and copied into bundle, so earlier keys such
    	// as tipologia travel on to the later steps.
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
         
        //Get the saved params
        HashMap<String, String> userData = session.getUserRegDetails();
        
        EditText preContent = (EditText) findViewById(R.id.pre);
        EditText nomeContent = (EditText) findViewById(R.id.nome);
        EditText cognomeContent = (EditText) findViewById(R.id.cognome);
        
        // One stored key is enough to restore all three fields; a key that is missing gives null,
        // which leaves that field empty.
        if((userData.get("pre")!=null)||(userData.get("name")!=null)||(userData.get("surname")!=null)) {
        	preContent.setText(userData.get("pre"));
        	nomeContent.setText(userData.get("name"));
        	cognomeContent.setText(userData.get("surname"));
        }
        else {
        	//Get values in strings
        	if(Config.getApplicationMode(RegistrazioneActivityStep02.this)) {
	        	// getIdentifier finds the test resources by name at run time; it returns 0 for a
	        	// name that is absent, and getString then throws.
	        	preContent.setText(getResources().getString(getResources().getIdentifier("Pre_test_reg_value", "string", getPackageName())));
	        	nomeContent.setText(getResources().getString(getResources().getIdentifier("Nome_test_reg_value", "string", getPackageName())));
	        	cognomeContent.setText(getResources().getString(getResources().getIdentifier("Cognome_test_reg_value", "string", getPackageName())));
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
     * Funzione di pressione del tasto 'STEP3'
     */
    public void goNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep3");
    	
    	Intent i = new Intent();
    	
    	EditText preContent = (EditText) findViewById(R.id.pre);
        String pre = preContent.getText().toString();
        
        EditText nomeContent = (EditText) findViewById(R.id.nome);
        String nome = nomeContent.getText().toString();
        
        EditText cognomeContent = (EditText) findViewById(R.id.cognome);
        String cognome = cognomeContent.getText().toString();
        
        // The values are saved to the session before leaving, so coming back to this screen shows
        // what was typed.
        session.addRegSessionValue("pre",pre);
        session.addRegSessionValue("name",nome);
        session.addRegSessionValue("surname",cognome);
    	
    	bundle.putString("prefisso", pre);
    	bundle.putString("nome", nome);
    	bundle.putString("cognome", cognome);
    	
	    // putExtras copies the bundle as it is at this moment, so it has to come after the three
	    // putString calls.
	    i.putExtras(bundle);
	    
	    // Se l'utente ha selezionato Ente, deve inserire i dati dell'ente
	    if("e".equals(bundle.getString("tipologia"))) {
	    	Log.d("tipologia",bundle.getString("tipologia"));
	    	i.setClass(RegistrazioneActivityStep02.this, RegistrazioneActivityStep03.class);
	    }
	    else
	    	i.setClass(RegistrazioneActivityStep02.this, RegistrazioneActivityStep04.class);
	    
        startActivity(i);
    }
    
    @Override
	public void onStart() {
		// onStart and onStop use the same condition, so each analytics start is matched by a stop.
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep02.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep02.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
