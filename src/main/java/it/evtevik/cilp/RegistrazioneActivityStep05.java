/*
 * Fifth registration screen: it asks for a password and its confirmation. Both fields are filled
 * with the password saved in the session, or with two test resources in application mode. On
 * confirm, the texts are compared exactly. A mismatch shows a toast and keeps the user here. A
 * match saves the password to the session, adds both values to the bundle, and opens Step06 with
 * all the data gathered so far.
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
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.SessionManager;
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;

import java.util.HashMap;

/**
 * 
 * REGISTRAZIONE 5
 * Richiedo la password e la sua conferma
 *
 */
public class RegistrazioneActivityStep05 extends Activity {
	
	/**
	 * The forwarded extras; password and conferma_password are added only when the two entries
	 * match.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	UserRegistered user;
	
	SessionManager session;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep05.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step05);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	// Copying keeps the earlier steps' keys, such as email, so Step06 receives the whole
    	// registration collected up to here.
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
         
        //Get the saved params
        HashMap<String, String> userData = session.getUserRegDetails();
    	
        EditText passwordContent = (EditText) findViewById(R.id.password);
        EditText confermaPasswordContent = (EditText) findViewById(R.id.passwordConfirm);
        
        // A stored password fills both fields, so returning to this screen and confirming passes
        // the check without retyping.
        if(userData.get("reg_password")!=null) {
        	passwordContent.setText(userData.get("reg_password"));
        	confermaPasswordContent.setText(userData.get("reg_password"));
        }
        else {
        	if(Config.getApplicationMode(RegistrazioneActivityStep05.this)) {
        		// The two test values are read separately; if the resources differ, confirming
        		// gives the mismatch toast.
        		passwordContent.setText(getResources().getString(getResources().getIdentifier("Password_test_reg_value", "string", getPackageName())));
        		confermaPasswordContent.setText(getResources().getString(getResources().getIdentifier("Conferma_Password_test_reg_value", "string", getPackageName())));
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
     * Funzione di pressione del tasto 'STEP5'
     */
    public void goNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep6");
    	
    	EditText passwordContent = (EditText) findViewById(R.id.password);
        String password = passwordContent.getText().toString();
        
        EditText passwordConfermaContent = (EditText) findViewById(R.id.passwordConfirm);
        String passwordConferma = passwordConfermaContent.getText().toString();
        
        // Controllo che la password inserita e quella confermata siano uguali
        if(!password.equals(passwordConferma)) {
        	// Reached when the entries differ in any character, including case or a trailing
        	// space: "abc" and "abc " fail, while two empty fields count as equal.
        	String message = getResources().getString(getResources().getIdentifier("password_must_be_same", "string", getPackageName()));
        	
        	// No activity is started on this path, so the user stays here to fix the fields.
        	Toast.makeText(RegistrazioneActivityStep05.this, message, Toast.LENGTH_LONG).show();
        }
        else {
        	
        	// Only a confirmed password is written to the session from this screen.
        	session.addRegSessionValue("reg_password",password);
        	
        	Intent i = new Intent();
        	
        	bundle.putString("password", password);
        	// Both keys are forwarded and hold the same string once the check has passed.
        	bundle.putString("conferma_password", passwordConferma);
        	
    	    i.putExtras(bundle);
    	    
    	    // Step06 is started only from the matching branch.
    	    i.setClass(RegistrazioneActivityStep05.this, RegistrazioneActivityStep06.class);
    	    
            startActivity(i);
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep05.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep05.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
