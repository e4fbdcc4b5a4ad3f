/*
 * Entity step, opened by Step02 when tipologia is "e": it asks for the entity name and the role
 * the user acts in. The entity field is filled from the registration session, or from a test
 * resource in application mode. Each role button calls setNextStep, which records the button's
 * label. setNextStep then calls goNextStep, which saves the entity to the session, adds ente and
 * in_qualita_di to the forwarded bundle, and opens Step04.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
 * REGISTRAZIONE 3 SOLO PER ENTI
 * Richiedo l'ente di appartenenza
 *
 */
public class RegistrazioneActivityStep03 extends Activity {
	
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	/**
	 * The chosen role. It stays null until a role button is pressed; setNextStep sets it just
	 * before goNextStep reads it.
	 */
	private String inQualitaDi = null;
	
	UserRegistered user;
	
	SessionManager session;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep03.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step03);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	// The copy carries forward everything gathered so far, including tipologia and the name
    	// fields from Step02.
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
         
        //Get the saved params
        HashMap<String, String> userData = session.getUserRegDetails();
        
        EditText enteContent = (EditText) findViewById(R.id.ente);
        
        // Only the entity name is restored from the session; no role is read back here.
        if((userData.get("ente")!=null)) {
        	enteContent.setText(userData.get("ente"));
        }
        else {
        	//Get values in strings
        	if(Config.getApplicationMode(RegistrazioneActivityStep03.this)) {
        		enteContent.setText(getResources().getString(getResources().getIdentifier("Ente_test_reg_value", "string", getPackageName())));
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
     * Funzione di pressione di un tasto 'in qualita' di': salva il testo del tasto premuto
     */
    public void setNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep4");
    	
    	// The role is the pressed button's visible text, so in_qualita_di carries whatever label
    	// that button shows. The cast works only if this handler is attached to a Button.
    	inQualitaDi = ((Button)v).getText().toString();
    	
    	// Moving on right away means one tap both picks the role and confirms the screen.
    	goNextStep();
    }
    
    /*
     * Salvo i dati e chiamo il successivo
     */
    public void goNextStep() {
    	
    	Intent i = new Intent();
    	
    	EditText enteContent = (EditText) findViewById(R.id.ente);
        String ente = enteContent.getText().toString();
        
        // Only the entity name goes to the session; the role travels in the bundle alone.
        session.addRegSessionValue("ente",ente);
    	
    	bundle.putString("ente", ente);
    	// If goNextStep were reached without a button press, this would forward a null role.
    	bundle.putString("in_qualita_di", inQualitaDi);
    	
	    i.putExtras(bundle);
	    
	    // Unlike Step02, this screen always leads to the e-mail step.
	    i.setClass(RegistrazioneActivityStep03.this, RegistrazioneActivityStep04.class);
	    
        startActivity(i);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep03.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep03.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
