/*
 * A search form with four filter buttons: title, author, subject and language. Each button opens a
 * picker activity for a result with request code 1. onActivityResult writes the chosen value into
 * the button label and into the filtri bundle. doRicerca refuses to search until at least one
 * filter is non-empty; otherwise it opens DownloadListActivity with filtri as its extras.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.config.Config;

public class DownloadActivity extends Activity implements View.OnClickListener {
	/**
	 * Search criteria under the keys "titolo", "autore", "materia" and "lingua", all as strings; a
	 * later pick overwrites the same key.
	 */
	Bundle filtri;
	Button lingua;
	Button autore;
	Button titolo;
	Button materia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			// Init crittecism		
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
			
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_download);
		
		filtri = new Bundle();

		titolo = (Button) findViewById(R.id.titolo);
		autore = (Button) findViewById(R.id.autore);
		materia = (Button) findViewById(R.id.materia);
		lingua = (Button) findViewById(R.id.lingua);
		
		titolo.setOnClickListener(this);		
		autore.setOnClickListener(this);
		materia.setOnClickListener(this);
		lingua.setOnClickListener(this);
		
		
		// When the application mode flag is true, the title filter is prefilled with "a" so a
		// search can run at once.
		if (Config.getApplicationMode(this)) {
			String buttonString = getResources().getString(R.string.titolo);
			final String titoloInfo = "a";
			titolo.setText(buttonString + ": " + titoloInfo);
			filtri.putString("titolo", titoloInfo);
		}
	}

	public void goBack(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goBack");
		finish();
	}
	
	/**
	 * Goes to DownloadArchivioActivity, reusing an existing instance through REORDER_TO_FRONT, and
	 * closes this form.
	 */
	public void goToHome(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goHome");
		
		Intent intent = new Intent();
		intent.setClass(this, DownloadArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * All four pickers use request code 1; onActivityResult tells the results apart by which
	 * extras key comes back. Language uses its own picker activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titolo:
			Intent iTitolo = new Intent(DownloadActivity.this, DownloadFiltroActivity.class);
			iTitolo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			iTitolo.putExtra("filtro", "titolo");
			startActivityForResult(iTitolo, 1);
			break;

		case R.id.autore:
			Intent iAutore = new Intent(DownloadActivity.this, DownloadFiltroActivity.class);
			iAutore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			iAutore.putExtra("filtro", "autore");
			startActivityForResult(iAutore, 1);
			break;

		case R.id.materia:
			Intent iMateria = new Intent(DownloadActivity.this, DownloadFiltroActivity.class);
			iMateria.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			iMateria.putExtra("filtro", "materia");
			startActivityForResult(iMateria, 1);
			break;			

		case R.id.lingua:
			Intent iLingua = new Intent(DownloadActivity.this, DownloadFiltroLinguaActivity.class);
			iLingua.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			iLingua.putExtra("filtro", "lingua");
			startActivityForResult(iLingua, 1);
			break;			

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results for request 1 are applied; a cancelled picker leaves the filters
		// unchanged.
		if (requestCode == 1 && resultCode != RESULT_CANCELED 
				&& resultCode == RESULT_OK) {		
			try {	
				
				// Each key is checked separately, so one result carrying several keys updates
				// several filters.
				if (data.getExtras().containsKey("titoloInfo")) {
					String buttonString = getResources().getString(R.string.titolo);
					String titoloInfo = data.getStringExtra("titoloInfo");
					titolo.setText(buttonString + ": " + titoloInfo);
					filtri.putString("titolo", titoloInfo);
				}

				if (data.getExtras().containsKey("autoreInfo")) {
					String buttonString = getResources().getString(R.string.autore);
					String autoreInfo = data.getStringExtra("autoreInfo");
					autore.setText(buttonString + ": " + autoreInfo);
					filtri.putString("autore", autoreInfo);
				}

				if (data.getExtras().containsKey("materiaInfo")) {
					String buttonString = getResources().getString(R.string.materia);
					String materiaInfo = data.getStringExtra("materiaInfo");
					// The label shows the subject text, but the filter stores its numeric code. A
					// code of 12 is saved as "12", and a missing code reads as 0.
					Bundle extras = data.getExtras();
					System.out.println(extras.getInt("materiaInfoCode"));
					int materiaInfoCode = extras.getInt("materiaInfoCode");
					materia.setText(buttonString + ": " + materiaInfo);
					filtri.putString("materia", String.valueOf(materiaInfoCode));
				}

				if (data.getExtras().containsKey("linguaInfo")) {
					String buttonString = getResources().getString(R.string.lingua);
					String linguaInfo = data.getStringExtra("linguaInfo");
					// As with the subject, the label shows the language name while the filter
					// stores its code as a string.
					Bundle extras = data.getExtras();
					System.out.println(extras.getInt("linguaInfoCode"));
					int linguaInfoCode = extras.getInt("linguaInfoCode");
					lingua.setText(buttonString + ": " + linguaInfo);
					filtri.putString("lingua", String.valueOf(linguaInfoCode));
				}
					
			} catch (Exception e){
				System.out.println(e.getMessage());
				Crittercism.logHandledException(e);   											
			}
		}
	}

	public void doRicerca(View v) {
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "doRicerca");
		
		// Each filter defaults to "" when its key was never set.
		String titoloTesto = "";
		if (filtri.containsKey("titolo")) {
			titoloTesto = filtri.get("titolo").toString();
		}
		
		String autoreTesto = "";
		if (filtri.containsKey("autore")) {
			autoreTesto = filtri.get("autore").toString();
		}
		
		String materiaTesto = "";
		if (filtri.containsKey("materia")) {
			materiaTesto = filtri.get("materia").toString();
		}
		
		String linguaTesto = "";
		if (filtri.containsKey("lingua")) {
			linguaTesto = filtri.get("lingua").toString();
		}
		
		// A filter that is set but equal to "" counts as missing, so all four empty shows the
		// alert instead of searching.
		if (titoloTesto.equals("") && autoreTesto.equals("")
				 && materiaTesto.equals("") && linguaTesto.equals("")) {
		

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			final String packName=this.getPackageName();
			alertDialogBuilder.setTitle(getResources().getString(getResources().getIdentifier("attenzione", "string", packName)));
			alertDialogBuilder.setMessage(getResources().getString(getResources().getIdentifier("devi_inserire_almeno_un_criterio_di_ricerca", "string", packName)))
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();	        		    	
		}
		else {
			// Only filters that were set travel as extras; unset keys are absent, not empty.
			Intent intent = new Intent();
			intent.putExtras(filtri);
			intent.setClass(this, DownloadListActivity.class);
			startActivity(intent);		
		}
	}

	/**
	 * Analytics start and stop are paired across onStart and onStop under the same Config
	 * condition.
	 */
	@Override
	public void onStart() {
		 super.onStart();
		 if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
			 EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled())
		  EasyTracker.getInstance(this).activityStop(this);
	}
	
}
