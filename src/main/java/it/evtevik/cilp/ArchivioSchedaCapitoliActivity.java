/*
 * Shows the chapters of one book, identified by the int extra "codice", and opens the player for
 * the chapter the user taps. onCreate first compares the book's zip size with
 * CommonFunctions.getPathDirectorySize(). If there is room, it either extracts the zip on a
 * background ExtractAsyncTask or, when the unzipped folder already exists, deletes the zip and
 * lists at once. listCapitoli() fills the shared listCapitoli field and the adapter. onItemClick
 * later reads that field to pass every chapter's filename and title to
 * LibroSchedaRiproduzioneActivity.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioSchedaCapitoliAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.classes.ResultListCapitolo;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.UnzipUtility;

import java.io.File;
import java.util.ArrayList;

public class ArchivioSchedaCapitoliActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Book code read from the "codice" extra; it gives the zip path, the unzipped path and the
	 * chapter list, and is forwarded as "codiceLibro".
	 */
	private int codiceLibro;
	private ListView listView;
	private ArchivioSchedaCapitoliAdapter listViewAdapter;
	/**
	 * Filled only by listCapitoli(); onItemClick iterates it, and items can only be clicked once
	 * the adapter built from it is set.
	 */
	private ArrayList<ResultListCapitolo> listCapitoli;
	
	/**
	 * Shared by the UI thread (deleteZip) and ExtractAsyncTask's background thread (unzip).
	 */
	private UnzipUtility unzipUtility = new UnzipUtility();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting starts only when the application mode flag is false and Crittercism is
		// enabled in Config.
		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			// Init crittecism		
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
			
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_archivio_scheda_capitoli);
		
		listView = (ListView) findViewById(R.id.archivioList);
		
		Bundle extras = getIntent().getExtras();
		
		// A missing "codice" key reads as 0.
		codiceLibro = extras.getInt("codice");

		File f = new File(ResultList.getZipFileFromCodice(codiceLibro));
		
		// Extraction needs more than twice the zip size: with length 300 and a directory size of
		// 600, 600 >= 600, so the toast is shown and nothing is listed. A missing zip has length 0
		// and passes unless the size is 0 or less.
		if (f.length()*2 >= CommonFunctions.getPathDirectorySize()) {
			String packName=this.getPackageName();
			// The message string is looked up by resource name at runtime.
			int string_id = getResources().getIdentifier("no_enough_space", "string", packName);
			String msg = getResources().getString(string_id);			
			
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();				
		}
		else {
			try {
				// The unzipped folder's existence decides between extracting first and listing
				// straight away.
				if (!ResultList.existsUnzippedFolderExistsFromCodice(codiceLibro)) {

					// The list stays empty until onPostExecute calls listCapitoli().
					new ExtractAsyncTask().execute();
					
				}
				else {
					
					unzipUtility.deleteZip(ResultList.getZipFileFromCodice(codiceLibro)); // se l'estrazione e' gia' stata eseguita elimino lo zip, perche' non serve piu'

					listCapitoli();
				}
			} catch (Exception e){
				Log.e("ArchivioSchedaCapitoliActivity", "error extracting files from libro zip");
				Crittercism.logHandledException(e);   											
			}
		}
		

		// The listener is set in every branch, even when no adapter was attached.
		listView.setOnItemClickListener(this);
		
	}

	public void goBack(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goBack");
		finish();
	}
	
	public void goToHome(View v){
		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goHome");
		
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the tapped chapter's fields plus two lists covering every chapter, so the player can
	 * move between chapters.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		if (Config.getApplicationMode(this))
			Log.d("clickDebug", "goLibroSchedaRiproduzione");
		
		Intent intent = new Intent();

		ResultListCapitolo capitolo = (ResultListCapitolo) adapterView.getItemAtPosition(position);
		
		Bundle b = new Bundle();
		b.putInt("codiceLibro", this.codiceLibro);
		b.putString("filename", capitolo.getFilename());
		b.putString("titolo", capitolo.getTitolo());
		b.putString("autoreLibro", capitolo.getAutoreLibro());
		b.putString("libro", capitolo.getLibro());
		b.putString("trackNumber", capitolo.getTrackNumber());
		b.putString("duration", capitolo.getDuration());
		// Index of the tapped row, passed with the full lists below.
		b.putInt("position", position);

		ArrayList<String> capitoliFilename = new ArrayList<String>();
		ArrayList<String> capitoliTitolo = new ArrayList<String>();
		
		// Both lists keep listCapitoli's order, so entry i of each describes the same chapter.
		for (ResultListCapitolo c : listCapitoli) {
			capitoliFilename.add(c.getFilename());
			capitoliTitolo.add(c.getTitolo());
		}
		
		b.putStringArrayList("capitoliFilename", capitoliFilename);
		b.putStringArrayList("capitoliTitolo", capitoliTitolo);
		b.putInt("numCapitoli", adapterView.getCount());
		
		intent.putExtras(b);
		intent.setClass(this, LibroSchedaRiproduzioneActivity.class);
		startActivity(intent);
	}

	/**
	 * Loads the chapters from the book's marker data and attaches an adapter only when at least
	 * one chapter exists. With an empty list the ListView keeps no adapter. The inner catch covers
	 * adapter setup and the outer one covers loading; both only log and report.
	 */
	private void listCapitoli() {
		try {
			listCapitoli = ResultList.getListCapitoliFromMarker(codiceLibro);
			try {
				if (listCapitoli.size()>0) {

					listViewAdapter = new ArchivioSchedaCapitoliAdapter(this, listCapitoli);
					listView.setAdapter(listViewAdapter);
					listView.setTextFilterEnabled(true);
					

				}
			} catch (Exception e){
				Log.e("ArchivioSchedaCapitoliActivity.listCapitoli setting listview", e.getMessage());
				Crittercism.logHandledException(e);   											
			}
		}
		
		catch (Exception e){
			Log.e("ArchivioSchedaCapitoliActivity.listCapitoli", e.getMessage());
			Crittercism.logHandledException(e);   											
		}		
	}

	/**
	 * Analytics start here is paired with the stop in onStop, and both follow the same Config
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
	
	/**
	 * Shows a progress dialog while the zip is extracted off the UI thread, then lists the
	 * chapters back on the UI thread.
	 */
	class ExtractAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(ArchivioSchedaCapitoliActivity.this, "", getResources().getString(getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())));
		}
		@Override
		protected Boolean doInBackground(Integer ... params) {
			try {
				unzipUtility.unzip(ResultList.getZipFileFromCodice(codiceLibro), ResultList.getUnzippedPathFromCodice(codiceLibro), false);

			} catch (Exception e) {
				Log.e("tag", e.getMessage());
				Crittercism.logHandledException(e);   											
				// On failure onPostExecute still runs and lists whatever listCapitoli() can load.
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before listing so it never stays on screen after extraction.
			progressDialog.dismiss();
			listCapitoli();
			
		}
	}        
	
}
