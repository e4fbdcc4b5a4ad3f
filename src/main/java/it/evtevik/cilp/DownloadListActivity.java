/*
 * Shows the search results for the logged-in user. onCreate puts the stored email and password
 * into one bundle, then adds the titolo, autore, materia and lingua extras from the launching
 * intent. A background task uses that bundle to get the registered user. When the user's status is
 * neither empty nor "error", it adds the user's token and runs the search. onPostExecute then
 * either binds the results to the list or shows a toast with the failure message, the user's or
 * the search's error, or a no-results notice. search and resultList are static, so every instance
 * of this screen shares them.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import it.evtevik.adapter.DownloadResultSearchAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.classes.Search;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.WifiClientException;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so one value is shared by every instance of this screen. It is assigned only when
	 * the user lookup succeeds, and onPostExecute reads it only when message stayed null, which
	 * happens only after that assignment.
	 */
	static Search search;
	
	/**
	 * Also static. It holds the list handed to the adapter, taken from search.getResults() once
	 * the search status is neither empty nor "error".
	 */
	static ArrayList<ResultList> resultList = null;
	
	Context context;
	
	/**
	 * Failure text to toast, set on the background thread. When it is still null in onPostExecute,
	 * no exception was thrown and the user status was neither empty nor "error".
	 */
	String message;
	
	ListView listView;
	
	/**
	 * Result of the user lookup. It is still null in onPostExecute only when an exception was
	 * thrown before it could be assigned, and each catch branch then sets message.
	 */
	UserRegistered user;
	
	SessionManager session;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
		/*
		 * *********************************************
		 * 					CRITTERCISM 
		 * *********************************************
		 */
		if (Config.getApplicationMode(this) == false && Config.getCrittercismEnabled()) {
			// Started only when getApplicationMode is false and Crittercism is enabled in Config.
			// The same pair of checks guards the analytics calls in onStart and onStop.
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
			
		}
		
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// Comes after requestWindowFeature because window features must be requested before any
		// content is set. The reverse order makes Android throw.
		setContentView(R.layout.activity_download_list);
		
		/*
		 * *********************************************
		 * LISTVIEW 
		 * *********************************************
		 */
		
		listView = (ListView)findViewById(R.id.archivioList);
		
		/*
		 * *********************************************
		 * CONTEXT 
		 * *********************************************
		 */
		context = getApplicationContext();
		
		/*
		 * *********************************************
		 * SESSION MANAGER 
		 * *********************************************
		 */
		// Initialize current session 
		session = new SessionManager(getApplicationContext());
		
		/*
		 * 	get data for websevice from session manager 
		 */
		HashMap<String,String>userdata = session.getUserDetails();
		
		// Carries everything the webservice calls need: email and password now, the four search
		// fields next, and the token once the user lookup succeeds. It is final so the anonymous
		// task can keep adding to it.
		final Bundle bndl = new Bundle();
		bndl.putString("email", userdata.get("email"));
		bndl.putString("password", userdata.get("password"));
		
		/*
		 * *********************************************
		 * GET DATA FROM INTENT 
		 * *********************************************
		 */
		// get data from Intent
		Bundle bundle = this.getIntent().getExtras();
		
		// Expects the launching intent to carry an extras bundle. Each search field missing from
		// it is sent as an empty string rather than left out of bndl.
		String titolo = "";
		if (bundle.containsKey("titolo")) 
			titolo = bundle.getString("titolo");
		
		String autore = "";
		if (bundle.containsKey("autore")) 
			autore = bundle.getString("autore");
			
		String materia = "";
		if (bundle.containsKey("materia")) 
			materia = bundle.getString("materia");
		
		String lingua = "";
		if (bundle.containsKey("lingua"))
			lingua = bundle.getString("lingua");
		
		bndl.putString("titolo", titolo);
		bndl.putString("autore", autore);
		bndl.putString("materia", materia);
		bndl.putString("lingua", lingua);
		
		// Cleared before the background step starts assigning them.
		search = null;
		user = null;
		
		/*
		 * *********************************************
		 * 			PROGRESS DIALOG - ASYNCTASK 
		 * *********************************************
		 */
		new AsyncTask<Integer, Integer, Boolean> () {		
			ProgressDialog progressDialog;
			
			@Override
		    protected void onPreExecute(){
		        progressDialog = ProgressDialog.show(DownloadListActivity.this,
		                "",
		                DownloadListActivity.this.getResources().getString(DownloadListActivity.this.getResources().getIdentifier("elaborazione_in_corso", "string", DownloadListActivity.this.getPackageName())));
		    }
		
			  @Override
		    protected Boolean doInBackground(Integer... params) {
		        // execute(2000) passes a one-element array, so params is never null here and the
		        // 2000 itself is never read.
		        if (params == null) 
		            return false;
		        else {
					try
					{
			        	
			        	// get User
			        	UserRegistered object = new UserRegistered(context, bndl);
						user = object.getUserRegistered();
						
						// A status that is neither empty nor "error" counts as success. For
						// example, a status of "error" skips the search, leaves search null and
						// stores the user's error text as the message.
						if (!"".equals(user.getStatus()) && !"error".equals(user.getStatus())) {	
							bndl.putString("token", user.getToken());
							search = new Search(context, bndl);
							
						} else {
							
							// shown by onPostExecute: a toast can't be made on this thread
							message = user.getError();
							
						}
						
					} catch (WifiClientException e) {
						
						Log.d("DownloadListActivity AsynkTask", "Error: Wifi error");
						// Resource strings are found by name through getIdentifier, so a renamed
						// check_wifi_config resource fails only at run time.
						message =  getResources().getString(getResources().getIdentifier("check_wifi_config", "string", getPackageName()));
						
						return false;
						
					} catch (HttpClientException e) {
						
						Log.d("DownloadListActivity AsynkTask", "Error: Connection error");
						message =  getResources().getString(getResources().getIdentifier("connection_general_error", "string", getPackageName()));
						
						return false;
					} catch (Exception e) {
						
						// String.valueOf turns a null exception message into the text "null" for
						// the log.
						Log.e("tag", String.valueOf(e.getMessage()));
						
						Crittercism.logHandledException(e);
						message =  getResources().getString(getResources().getIdentifier("connection_general_error", "string", getPackageName()));
						
						return false;
					}
		            // Also reached when the user status was empty or "error". onPostExecute
		            // therefore tells the outcomes apart by user and message rather than by this
		            // result.
		            return true;
		        }
		    }
			  
			  @Override
		    protected void onPostExecute(Boolean result){
		        // Dismissed before any branch so the dialog closes on every outcome, including a
		        // false result.
		        progressDialog.dismiss();
		        
				// Reads user on the UI thread after the background step has assigned it; with no user
				// the background step has failed and set the message.
				if (user == null || (!"".equals(user.getStatus()) && !"error".equals(user.getStatus()))) {	
					
					if(message != null) {
						
						Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			    		toast.show();
						
					} else {
												
							// Checks the search status the same way as the user status. A failed
							// search shows search.getError() instead of a list.
							if (!"".equals(search.getStatus()) && !"error".equals(search.getStatus())) {
								
								resultList = search.getResults();
								
								// An empty result list is reported with the no_book_found toast
								// and leaves the list view without an adapter.
								if(resultList.size() > 0) {	
									
									listView.setAdapter(new DownloadResultSearchAdapter(DownloadListActivity.this, resultList));	
   
								} else {
									
									message =  getResources().getString(getResources().getIdentifier("no_book_found", "string", getPackageName()));
									
									Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
						    		toast.show();
	
								}
								
							} else {
								
								Toast toast = Toast.makeText(DownloadListActivity.this, search.getError(), Toast.LENGTH_LONG);
					    		toast.show();
							}
					}	
				} else {
					// Reached when user exists but its status is empty or "error". It shows
					// user.getError(), the same text doInBackground stored in message.
					Toast toast = Toast.makeText(DownloadListActivity.this, user.getError(), Toast.LENGTH_LONG);
		    		toast.show();
					
				}
		    }
			  
		}.execute(2000);
		
		// Registered right after the task starts. Taps can only come once the adapter is set,
		// because the list has no rows before then.
		listView.setOnItemClickListener(this);
		
    }
    		
	public void goBack(View v) {
		
		if (Config.getApplicationMode(this)){
			
			Log.d("clickDebug", "goBack");
			
		}
		
		this.finish();		
	}
	
	public void goToHome(View v) {
		
		if (Config.getApplicationMode(this)){
			
			Log.d("clickDebug", "goHome");
			
		}
		
		Intent intent = new Intent();
		
		intent.setClass(this, DownloadArchivioActivity.class);
		
		// REORDER_TO_FRONT brings an existing DownloadArchivioActivity forward instead of stacking
		// a new one. This screen then finishes so it is not left behind it.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

		this.finish();	
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		
		if (Config.getApplicationMode(this)) {
			
			Log.d("clickDebug", "goArchivioScheda");
			
		}
		// get clicked result
		ResultList libro = (ResultList)listView.getItemAtPosition(position);
		
		// put Data Bundle
		Bundle libroData = new Bundle();
		
		libroData.putString("titolo", libro.getTitolo());
		libroData.putString("sottotitolo", libro.getSottotitolo());
		libroData.putString("autore", libro.getAutore());
		libroData.putString("materia", libro.getMateria());
		libroData.putString("lingua", libro.getLingua());
		libroData.putString("dimensione", libro.getDimensione());
		libroData.putString("sinossi", libro.getSinossi());
		libroData.putString("link", libro.getLink());
		libroData.putInt("codice", libro.getCodice());
		// This screen sends registered_user as 1 and no prezzo, while DownloadListLiberoActivity
		// sends 0 together with a prezzo value.
		libroData.putInt("registered_user", 1);
		
		Intent intent = new Intent();
		intent.putExtras(libroData);
		intent.setClass(this, LibroSchedaFreeActivity.class);
		
		startActivity(intent);
	}
	
    @Override
    public void onStart() {
      // activityStart here and activityStop in onStop share the same condition, so each tracked
      // start is paired with a stop.
      super.onStart();
      
  		/*
  		 * ***************************************
  		 * 	GOOGLE ANALYTICS
  		 * ***************************************
  		 */
  		if (Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled()) {
  			
	  		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
	  		EasyTracker.getInstance(this).activityStart(this);
  		}

    }
	
    @Override
    public void onStop() {
      super.onStop();
      
  		/*
  		 * ***************************************
  		 * 	GOOGLE ANALYTICS
  		 * ***************************************
  		 */
  		if (Config.getApplicationMode(this) == false && Config.getAnalyticsEnabled()) {
  			
     		EasyTracker.getInstance(this).activityStop(this);

  		}
      
    }
	
}
