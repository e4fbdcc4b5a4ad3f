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
 * Province selection page. A tap on a list item both records the choice and moves to the next
 * page, so there is no "next" button.
 */
public class RegistrazioneActivityStep10 extends Activity implements AdapterView.OnItemClickListener {
	
	// variabile conterrente gli extra fra le activity
	private Bundle bundle = new Bundle();
	// variabile conterrente gli extra fra le activity
	private Bundle bundleTmp;
	
	private ListView listView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window features requested below must be set before setContentView.
        super.onCreate(savedInstanceState);
        
        if ( Config.getApplicationMode(this) == false && Config.getCrittercismEnabled() ) {
        	// avvia il debug in ambiente di sviluppo
    		Crittercism.initialize(getApplicationContext(),"YOUR_CRITTERCISM_APP_ID",Config.getCrittercismConfig(getApplicationContext()));
            
        }
    	
        //Removing Window Title
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        //removing Status Bar
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_registrazione_step10);
        
        // copio gli extra
        bundleTmp = this.getIntent().getExtras();
        // The extras from earlier pages are kept in the bundle; the province is added only on tap.
        bundle = CommonFunctions.copyBundle(bundleTmp, this.bundle);

		// punto al contenitore
		listView = (ListView) findViewById(R.id.provincieList);
		
		// carico i dati
		ArrayList<AssociativeResourceArray> listArray = AssociativeResourceArray.getAssociativeResourceArray(this.getApplicationContext(), R.array.province_list_array);
		
		// passo l'istanza dell'adattatore
		listView.setAdapter(new ArchivioBaseResourceStringArrayAdapter(this,listArray));
		
		// associo il listener per il tocco
		listView.setOnItemClickListener(this);    	
    }
    
	
	public void goBack(View view) {
		Log.d("clickDebug","goBack");
		this.finish();
	}
	


	/**
	 * The selected item's integer code, not its label, is passed as "residenza_provincia". This
	 * value is not written to the session, so returning to this page does not show the earlier
	 * choice.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("clickDebug","goStep11");

	    // creo l'intent
	    Intent intent = new Intent();
	    
	    // acquisisco il codice selezionato
        AssociativeResourceArray associativeStringArray = (AssociativeResourceArray) parent.getItemAtPosition(position);
        
        // Codice di riferimento
        int code = associativeStringArray.getCode();
	 	
     	// carico gli extra per il form
     	bundle.putInt("residenza_provincia", code);
     	
     	// carico gli extra nell'intent
     	intent.putExtras(bundle);
     	
		// punto all'action
     	intent.setClass(RegistrazioneActivityStep10.this, RegistrazioneActivityStep11.class);

	    // A second tap after coming back replaces "residenza_provincia" in the same bundle before
	    // it is sent again.
	    RegistrazioneActivityStep10.this.startActivity(intent);	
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
