/*
 * Fourth registration screen: it asks for an e-mail address twice. Both fields are filled with the
 * address saved in the session, or with separate test resources in application mode. On confirm,
 * the two texts are compared. If they differ, a toast is shown and the user stays on this screen.
 * If they match, the address is saved to the session, added to the forwarded bundle as email and
 * conferma_email, and Step05 is opened.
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
 * REGISTRAZIONE 4
 * Richiedo l'Email e conferma email
 *
 */
public class RegistrazioneActivityStep04 extends Activity {
	
	/**
	 * The forwarded extras; this step adds email and conferma_email only after the check passes.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	UserRegistered user;
	
	SessionManager session;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep04.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step04);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	// The copied bundle carries the earlier data, such as tipologia, name fields and, on the
    	// entity path, ente and in_qualita_di.
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	// Registration session manager
        session = new SessionManager(getApplicationContext());
         
        //Get the saved params
        HashMap<String, String> userData = session.getUserRegDetails();
        
        EditText emailContent = (EditText) findViewById(R.id.email);
        EditText confermaEmailContent = (EditText) findViewById(R.id.emailConfirm);
        
        // A saved address fills both fields with the same value, so confirming again without edits
        // passes the equality check.
        if(userData.get("reg_email") != null) {
        	emailContent.setText(userData.get("reg_email"));
        	confermaEmailContent.setText(userData.get("reg_email"));
        }
        else {
        	// The two test values come from two separate resources; if they differ, goNextStep
        	// shows the mismatch toast.
        	if(Config.getApplicationMode(RegistrazioneActivityStep04.this)) {
        		emailContent.setText(getResources().getString(getResources().getIdentifier("Email_test_reg_value", "string", getPackageName())));
        		confermaEmailContent.setText(getResources().getString(getResources().getIdentifier("ConfermaEmail_test_reg_value", "string", getPackageName())));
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
     * Funzione di pressione del tasto 'STEP4'
     */
    public void goNextStep(View v) {
    	
    	Log.d("clickDebug", "goStep5");
    	
    	EditText emailContent = (EditText) findViewById(R.id.email);
        String email = emailContent.getText().toString();
        
        EditText emailConfermaContent = (EditText) findViewById(R.id.emailConfirm);
        String emailConferma = emailConfermaContent.getText().toString();
        
        // Controllo che l'email inserita e quella confermata siano uguali
        if(!email.equals(emailConferma)) {
        	String message = getResources().getString(getResources().getIdentifier("email_must_be_same", "string", getPackageName()));
        	
        	// The method returns after the toast without starting an activity, so the user can
        	// correct the fields.
        	Toast.makeText(RegistrazioneActivityStep04.this, message, Toast.LENGTH_LONG).show();
        }
        else {
        	
            // This screen writes the address to the session only after the two entries match.
            session.addRegSessionValue("reg_email",email);
        	
        	Intent i = new Intent();
        	
        	bundle.putString("email", email);
        	// Both keys are set, and at this point they hold the same string.
        	bundle.putString("conferma_email", emailConferma);
        	
    	    i.putExtras(bundle);
    	    
    	    // A mismatch never reaches this point, so Step05 always gets matching e-mail values.
    	    i.setClass(RegistrazioneActivityStep04.this, RegistrazioneActivityStep05.class);
    	    
            startActivity(i);
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep04.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep04.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
