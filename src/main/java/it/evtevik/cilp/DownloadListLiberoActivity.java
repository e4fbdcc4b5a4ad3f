/*
 * Lists results for one filter and lets the user narrow them step by step. onCreate reads filterBy
 * and secondFilterBy from the intent, titles the page with the string resource named by filterBy,
 * and a background task loads rows through ResultListParser.getData. onPostExecute binds the rows
 * to an adapter that the SearchView filters as text is typed. Tapping a row opens
 * LibroSchedaActivity for a book when the list is by gratis or titolo or is already narrowed.
 * Otherwise it opens another instance of this screen, narrowed to the tapped row's autore,
 * materia, lingua or titolo value, and Back returns to the broader list.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioResultSearchAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.config.Config;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.ResultListParser;
import it.evtevik.library.WifiClientException;

import java.util.ArrayList;

public class DownloadListLiberoActivity extends Activity implements
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	/**
	 * Written by the background task and read in onPostExecute. It stays null when getData throws.
	 */
	private ArrayList<ResultList> resultList = null;

	private ListView listView;

	/**
	 * Built only when results arrive, with the filterBy value in effect at that moment.
	 */
	private ArchivioResultSearchAdapter listViewAdapter;

	private SearchView searchView;

	/**
	 * Each instance of this screen keeps its own, the nested copies that onItemClick opens
	 * included.
	 */
	String filterBy;
	String secondFilterBy;

	/**
	 * Set only in the Wifi and HTTP catch branches. Every other path leaves it null.
	 */
	String message;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		/*
		 * *********************************************
		 * CRITTERCISM
		 * *********************************************
		 */
		if (Config.getApplicationMode(this) == false
				&& Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(),
					"YOUR_CRITTERCISM_APP_ID",
					Config.getCrittercismConfig(getApplicationContext()));

		}

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Follows requestWindowFeature because window features have to be requested before the
		// content view is set.
		setContentView(R.layout.activity_download_list_libero);

		Intent i = getIntent();
		Bundle bundle = i.getExtras();

		// Get name page by argument received from Intent
		filterBy = "";
		// Expects the launching intent to carry extras. A missing key leaves the field as an empty
		// string.
		if (bundle.containsKey("filterBy"))
			filterBy = bundle.getString("filterBy");

		secondFilterBy = "";
		if (bundle.containsKey("secondFilterBy"))
			secondFilterBy = bundle.getString("secondFilterBy");

		// filterBy must name a string resource. getIdentifier returns 0 for an unknown name, and
		// getString then throws Resources.NotFoundException, which includes the default empty
		// value.
		TextView view = (TextView) findViewById(R.id.pageName);
		view.setText(getResources()
				.getString(
						getResources().getIdentifier(filterBy,
								"string", getPackageName())));

		// ****************** Setting the List View ****************** //
		// Locate the ListView
		listView = (ListView) findViewById(R.id.archivioList);

		// Locate the SearchView
		searchView = (SearchView) findViewById(R.id.search);

		/*
		 * *********************************************
		 * PROGRESS DIALOG - ASYNCTASK
		 * *********************************************
		 */
		new AsyncTask<Integer, Integer, Boolean>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(
						DownloadListLiberoActivity.this,
						"",
						DownloadListLiberoActivity.this
								.getResources()
								.getString(
										DownloadListLiberoActivity.this
												.getResources()
												.getIdentifier(
														"elaborazione_in_corso",
														"string",
														DownloadListLiberoActivity.this
																.getPackageName())));
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				// The single argument passed by execute makes params a non-null one-element array,
				// and its value is never read.
				if (params == null)
					return false;
				else {
					try {

						Log.d("ResultListParser", "filterBy " + filterBy);
						Log.d("ResultListParser", "secondFilterBy "
								+ secondFilterBy);

						// Stored in a field that onPostExecute reads on the UI thread.
						resultList = ResultListParser.getData(context,
								filterBy, secondFilterBy);

					} catch (WifiClientException e) {

						Log.d("DownloadListLiberoActivity AsynkTask",
								"Error: Wifi error");
						message = getResources()
								.getString(
										getResources()
												.getIdentifier(
														"check_wifi_config",
														"string",
														getPackageName()));

						return false;

					} catch (HttpClientException e) {

						Log.d("DownloadListLiberoActivity AsynkTask",
								"Error: Connection error");
						message = getResources()
								.getString(
										getResources()
												.getIdentifier(
														"connection_general_error",
														"string",
														getPackageName()));

						return false;
					} catch (Exception e) {

						// Unlike the two branches above, this sets no message, so the user gets
						// the fixed "Connection error" toast.
						Log.e("DownloadListLiberoActivity AsynkTask", "Error: " + e.getMessage());

						Crittercism.logHandledException(e);

						return false;
					}
					return true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();

				// A narrowed list holds books, so the adapter filter and row taps switch to
				// titolo. For example, a screen opened with filterBy "autore" and a secondFilterBy
				// value filters by titolo and opens book details when a row is tapped.
				if (!secondFilterBy.isEmpty())
					filterBy = "titolo";

				// A null list and an empty one both fall through to the toasts. An empty list
				// loaded without an exception has no message and so also reports "Connection
				// error".
				if (resultList != null && resultList.size() > 0) {

					// Pass results to ListViewAdapter Class
					listViewAdapter = new ArchivioResultSearchAdapter(
							DownloadListLiberoActivity.this, resultList, true,
							filterBy);

					// Binds the Adapter to the ListView
					listView.setAdapter(listViewAdapter);

					// Enables filtering for the contents of the given ListView
					listView.setTextFilterEnabled(true);

				} else {

					if (message != null) {

						Toast toast = Toast.makeText(context, message,
								Toast.LENGTH_LONG);
						toast.show();

					} else {

						Toast toast = Toast.makeText(context,
								"Connection error", Toast.LENGTH_LONG);
						toast.show();

					}

				}
			}

		}.execute(2000);

		// Taps are handled by onItemClick. That method relies on filterBy, which onPostExecute may
		// already have switched to titolo.
		listView.setOnItemClickListener(this);

		// Set up the SearchView
		setupSearchView();
	}

	/**
	 * Called at the end of onCreate, after searchView has been found. Typed text reaches
	 * onQueryTextChange, and with the submit button off there is nothing to submit.
	 */
	private void setupSearchView() {
		// Set Styles
		searchView.setIconifiedByDefault(false);
		// Set Listener
		searchView.setOnQueryTextListener(this);
		// No submit
		searchView.setSubmitButtonEnabled(false);
		// Get string for SearchView hint
		String searchViewText = getResources().getString(
				getResources().getIdentifier("ricerca", "string",
						getPackageName()));
		searchView.setQueryHint(searchViewText);
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Filter ListView content (no adapter until results are loaded)
		if (listViewAdapter != null)
			listViewAdapter.getFilter(filterBy).filter(newText);

		// Returns true to report the text change as handled by this listener.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves a submit to the SearchView's default handling.
		return false;
	}

	public void goBack(View v) {

		Log.d("clickDebug", "goBack");

		this.finish();
	}

	public void goToHome(View v) {

		Log.d("clickDebug", "goHome");

		Intent intent = new Intent();

		intent.setClass(this,
				DownloadArchivioLiberoActivity.class);

		// REORDER_TO_FRONT reuses an existing DownloadArchivioLiberoActivity if one is in the
		// task. This screen then finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {

		Intent intent = new Intent();

		// A tap opens book details for gratis and titolo lists and for any narrowed list. All
		// other lists open a narrower copy of this screen instead.
		if (filterBy.equals("gratis") || filterBy.equals("titolo")
				|| !secondFilterBy.isEmpty()) {

			Log.d("clickDebug", "goArchivioScheda");

			// get clicked result
			ResultList libro = (ResultList) listView
					.getItemAtPosition(position);

			// put Data Bundle
			Bundle libroData = new Bundle();

			libroData.putString("titolo", libro.getTitolo());
			libroData.putString("sottotitolo", libro.getSottotitolo());
			libroData.putString("autore", libro.getAutore());
			libroData.putString("materia", libro.getMateria());
			libroData.putString("lingua", libro.getLingua());
			libroData.putString("prezzo", libro.getPrezzo());
			libroData.putString("dimensione", libro.getDimensione());
			libroData.putString("sinossi", libro.getSinossi());
			libroData.putString("link", libro.getLink());
			libroData.putInt("codice", libro.getCodice());
			// registered_user is 0 and prezzo is included here, which sets these details apart
			// from those sent by DownloadListActivity.
			libroData.putInt("registered_user", 0);

			intent.putExtras(libroData);
			intent.setClass(this, LibroSchedaActivity.class);

		} else {

			Log.d("clickDebug", "goArchivioScheda");

			// get clicked result
			ResultList filter = (ResultList) listView
					.getItemAtPosition(position);

			Bundle result = new Bundle();

			// The nested screen keeps this screen's filterBy, so it looks up the same title
			// resource.
			intent.putExtra("filterBy", filterBy);

			// The clicked row's field that matches the current filter becomes the narrowing value;
			// any other filter uses the title. This screen's own filters stay as they are.
			String narrowBy;
			if (filterBy.equals("autore")) {

				narrowBy = filter.getAutore();

			} else if (filterBy.equals("materia")) {

				narrowBy = filter.getMateria();

			} else if (filterBy.equals("lingua")) {

				narrowBy = filter.getLingua();

			} else {

				narrowBy = filter.getTitolo();

			}

			Log.d("secondFilterBy", narrowBy);

			// Example: with filterBy "materia" and a tapped row whose getMateria() is M, the new
			// screen gets filterBy "materia" and secondFilterBy M. No finish() follows, so Back
			// comes back here.
			intent.putExtra("secondFilterBy", narrowBy);
			intent.setClass(this,
					DownloadListLiberoActivity.class);

		}

		startActivity(intent);

	}

	@Override
	public void onStart() {
		// The analytics start here and the stop in onStop use the same condition, so the two calls
		// stay paired.
		super.onStart();

		/*
		 * ***************************************
		 * GOOGLE ANALYTICS
		 * ***************************************
		 */
		if (Config.getApplicationMode(this) == false
				&& Config.getAnalyticsEnabled()) {

			// Get an Analytics tracker to report app starts & uncaught
			// exceptions etc.
			EasyTracker.getInstance(this).activityStart(this);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		/*
		 * ***************************************
		 * GOOGLE ANALYTICS
		 * ***************************************
		 */
		if (Config.getApplicationMode(this) == false
				&& Config.getAnalyticsEnabled()) {

			EasyTracker.getInstance(this).activityStop(this);

		}

	}

}
