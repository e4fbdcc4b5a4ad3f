/*
 * Seventh registration screen: it shows the list of provinces from the province_list_array
 * resource and waits for a tap. A tap on a row reads that item's numeric code. The code is added
 * to the forwarded bundle as nascita_provincia, and Step08 is opened. Unlike the earlier steps,
 * this screen neither reads nor writes the session, so no earlier choice is shown again.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioBaseResourceStringArrayAdapter;
import it.evtevik.config.Config;
import it.evtevik.library.AssociativeResourceArray;
import it.evtevik.library.CommonFunctions;

import java.util.ArrayList;

/**
 * 
 * REGISTRAZIONE 7
 * Richiedo Provincia di Nascita
 *
 */
public class RegistrazioneActivityStep07 extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * The forwarded extras; this step adds only nascita_provincia, and a later tap replaces it.
	 */
	private Bundle bundle = new Bundle();
	private Bundle bundleTmp;
	
	/**
	 * The province list; this activity is its item-click listener.
	 */
	private ListView listView;	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
    	// Inizializzo il Crittercism
      	if(!Config.getApplicationMode(RegistrazioneActivityStep07.this) && Config.getCrittercismEnabled())
        	Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
      
      // Rimuovo la barra del titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Setto il Fullscreeen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.activity_registrazione_step07);
    	
    	bundleTmp = this.getIntent().getExtras(); //Ereditato the bundle
    	// The copy brings every earlier key, including codice_fiscale and nascita_luogo from
    	// Step06.
    	bundle = CommonFunctions.copyBundle(bundleTmp, bundle); // Copio gli elementi prendendoli dal precedente bundle
    	
    	listView = (ListView) findViewById(R.id.provincieList);
    	// The province entries are built from the resource array; the list order here sets the
    	// positions that onItemClick receives.
    	ArrayList<AssociativeResourceArray> listArray = AssociativeResourceArray.getAssociativeResourceArray(getApplicationContext(), R.array.province_list_array); // Prendo l'array delle province
    	
        // Definisco il tipo di adapter
        ArchivioBaseResourceStringArrayAdapter adapter = new ArchivioBaseResourceStringArrayAdapter(this, listArray);
        listView.setAdapter(adapter);
        // Passing this activity means onItemClick below receives the row taps; there is no
        // separate confirm button.
        listView.setOnItemClickListener(this);
    }
    
    /*
     * Funzione di Back
     */
    public void goBack(View v) {
    	Log.d("clickDebug", "goBack");
        this.finish();
    }
    
    /*
     * Funzione di pressione di selezione di una provincia
     */
    @Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    	Log.d("clickDebug", "goStep8");
    	
    	Intent i = new Intent();
        
        // The cast expects the adapter to return the AssociativeResourceArray entries it was built
        // from, looked up by the tapped position.
        AssociativeResourceArray associativeStringArray = (AssociativeResourceArray) l.getItemAtPosition(position);
        
        int code = associativeStringArray.getCode();
        
    	// The province is stored as an int code, not as text, unlike the string values added by
    	// earlier steps.
    	bundle.putInt("nascita_provincia", code);
    	
	    i.putExtras(bundle);
	    
	    i.setClass(RegistrazioneActivityStep07.this, RegistrazioneActivityStep08.class);
	    
        // Each tap starts Step08 at once, so tapping again after coming back sends the newly
        // chosen code.
        startActivity(i); 
	}
    
    @Override
	public void onStart() {
		super.onStart();
		
		// Start Analytics
		if(!Config.getApplicationMode(RegistrazioneActivityStep07.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStart(this);
   	 }
   	 
   	 @Override
	  public void onStop() {
		   super.onStop();
		   
		   // Stop Analytics
		   if(!Config.getApplicationMode(RegistrazioneActivityStep07.this) && Config.getAnalyticsEnabled())
   			EasyTracker.getInstance(this).activityStop(this);
	  }
}
