/*
 * Filter-selection screen started for a result. The "filtro" string extra picks both the page
 * title and the mode. For "lingua" or "materia" it hides the text field and the add-criterion
 * button and fills the matching list from a string-array resource; tapping an item adds that
 * item's code and title to the starting intent and returns RESULT_OK. For other values no list is
 * set up, and doAggiungiCriterio returns the typed text as "titoloInfo" or "autoreInfo". goBack
 * and goToHome return RESULT_CANCELED. msg is set in onCreate and read later by the click
 * handlers.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioBaseResourceStringArrayAdapter;
import it.evtevik.config.Config;
import it.evtevik.library.AssociativeResourceArray;

import java.util.ArrayList;

/**
 * seleziona i filtri prima di effettuare la ricerca
 *
 */
public class DownloadFiltroActivity extends Activity {

	/**
	 * Built in setList over the resource-array entries; the click handler reads the chosen item
	 * back through the list, not through this field.
	 */
	ArchivioBaseResourceStringArrayAdapter adapter;
	Context context;
	Intent i;
	/**
	 * Holds the "filtro" extra read in onCreate. Both the item-click listener and
	 * doAggiungiCriterio branch on it, so it must be set before any click can arrive.
	 */
	String msg;
	Button sectionButton;
	/**
	 * listView ends up pointing at whichever of listViewLingua and listViewMateria setList picked;
	 * the other one stays hidden.
	 */
	ListView listView, listViewLingua, listViewMateria;
	EditText filtro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Crittercism
		if(!Config.getApplicationMode(this) && Config.getCrittercismEnabled())
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_download_filtro);	
		// The application context is what setList hands to the resource-array loader.
		this.context = getApplicationContext();
		TextView pageName = (TextView) findViewById(R.id.pageName);
		filtro = (EditText) findViewById(R.id.filtro);
		sectionButton = (Button) findViewById(R.id.aggiungiCriterio);
		
		//costruiamo la pagina in base alla provenienza
		//la provenienza e' contenuta nel msg
		msg = getIntent().getStringExtra("filtro");
		
		// The "filtro" extra is also a string resource name used as the page title; a missing
		// extra throws, and an unknown name gives id 0, which throws on getString.
		String pageNameText = getResources().getString(getResources().getIdentifier(msg, "string", getPackageName()));
		pageName.setText(pageNameText);

		// Example: a "filtro" of "lingua" hides the input and the button, then shows list_lingua
		// built from lingue_list_array. A value such as "titolo" or "autore" skips both branches,
		// so the text field and the button keep their layout visibility for doAggiungiCriterio.
		if(msg.equals("lingua")) {
			filtro.setVisibility(View.GONE);
			sectionButton.setVisibility(View.GONE);
			
			setList(R.array.lingue_list_array, msg);
			System.out.println("lingue_list");
		} 
		else
			if(msg.equals("materia")) {
				filtro.setVisibility(View.GONE);
				sectionButton.setVisibility(View.GONE);
				setList(R.array.materie_list_array, msg);
				System.out.println("materie_list");
				
			}
			
	}
	
	/**
	 * Hides both lists and the text field, chooses the list matching type, and binds an adapter
	 * built from the string-array resource. It then installs the click handler and finally shows
	 * only the chosen list. The shown callers pass type as either "lingua" or "materia", which are
	 * the two values that assign listView.
	 */
	private void setList(int stringArrayId, String type) {
		
		listViewLingua = (ListView) findViewById(R.id.list_lingua);
		listViewMateria = (ListView) findViewById(R.id.list_materia);
		
		listViewLingua.setVisibility(View.GONE);
		listViewMateria.setVisibility(View.GONE);
		filtro.setVisibility(View.GONE);
		
		if(type.equals("lingua"))
			listView = listViewLingua; 
		else
			if(type.equals("materia"))
				listView = listViewMateria;
		
		// Each AssociativeResourceArray entry exposes a code and a title, and those two values are
		// what the click handler sends back to the caller.
		ArrayList<AssociativeResourceArray> listArray = AssociativeResourceArray.getAssociativeResourceArray(context, stringArrayId);
		adapter = new ArchivioBaseResourceStringArrayAdapter(this, listArray);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The item is taken from the AdapterView at the tapped position, which is the same
				// entry the adapter displayed there.
				AssociativeResourceArray associativeStringArray = (AssociativeResourceArray) adapter.getItemAtPosition(position);
				if(msg.equals("materia")) {
		    	   	// The intent that started this screen is reused as the result, so the caller
		    	   	// gets its own extras back plus the chosen "materiaInfoCode" and
		    	   	// "materiaInfo".
		    	   	Intent i2 = getIntent();
		    	   	i2.putExtra("materiaInfoCode", associativeStringArray.getCode()); 
		    	   	i2.putExtra("materiaInfo", associativeStringArray.getTitle());
			    
		    	   	//restituisce le informazioni al padre di questa activity
		    	   	if (getParent() == null) {
		    	   		setResult(RESULT_OK, i2);
		    	   	} else {
		    	   		getParent().setResult(RESULT_OK, i2);
		    	   	}
			    }
				else
					if(msg.equals("lingua")) {
				    	//questa e' la lingua
				    	Intent i2 = getIntent();
				    	
				    	i2.putExtra("linguaInfoCode", associativeStringArray.getCode());
				    	i2.putExtra("linguaInfo", associativeStringArray.getTitle());
				    	System.out.println(associativeStringArray.getTitle() + " - " + associativeStringArray.getCode());
				    	
				    	//restituisce le informazioni al padre di questa activity
				    	if (getParent() == null) {
				    		setResult(RESULT_OK, i2);
				    	} else {
				    		getParent().setResult(RESULT_OK, i2);
				    	}
			    	}
			    else {
					// This cancel branch runs only when msg is neither "materia" nor "lingua".
					if(getParent() == null) {
				    	setResult(RESULT_CANCELED, i);
				    } else {
				    	getParent().setResult(RESULT_CANCELED, i);
				    }
			    }
				listView.deferNotifyDataSetChanged();
				// finish delivers the result set above to the caller's onActivityResult, whichever
				// branch ran.
				finish();
			}
		});
		listViewLingua.deferNotifyDataSetChanged();
		listViewMateria.deferNotifyDataSetChanged();

		listView.deferNotifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * torna indietro
	 * @param v
	 */
	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		
		//ritorna una cancellazione della ricerca
		setResult(RESULT_CANCELED, i);	
		// Closing after RESULT_CANCELED tells the caller that no filter was chosen.
		finish();
	}
	
	/**
	 * torna home
	 * @param v
	 */
	public void goToHome(View v) {
		Log.d("clickDebug", "goHome");
		
		//ritorna una cancellazione della ricerca
		setResult(RESULT_CANCELED, i);
		// The search is marked cancelled first; DownloadArchivioActivity is then brought forward
		// and this screen closes.
		Intent intent = new Intent();
		intent.setClass(this, DownloadArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the typed text with RESULT_OK, under "titoloInfo" when msg is "titolo" or under
	 * "autoreInfo" when msg is "autore". Any other msg returns RESULT_CANCELED. Empty input is not
	 * rejected: an empty field still returns RESULT_OK with an empty string.
	 */
	public void doAggiungiCriterio(View v) {
		Log.d("clickDebug", "doAggiungiCriterio");
		
        //restituisce al padre il criterio di ricerca
        Intent i = getIntent();
        if(msg.contentEquals("titolo")) {
        	String s = filtro.getText().toString();
        	i.putExtra("titoloInfo",s);
        	setResult(RESULT_OK, i);
			finish();
        }
        else {
  			if(msg.contentEquals("autore")) {
  	        	String s = filtro.getText().toString();
  	        	i.putExtra("autoreInfo",s);
  	        	setResult(RESULT_OK, i);
  				finish();
  	        }
  	        else{
  	        	setResult(RESULT_CANCELED, i);
  				finish();
  	        }
        }
		
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The same config check guards both this call and the one in onStop, so the tracking calls
		// stay paired.
		if(!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStop(this);
	}
}
