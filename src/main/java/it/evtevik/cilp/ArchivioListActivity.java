/*
 * Lists the values of one archive field (title, author, subject or language) taken from the
 * downloaded data. The user can narrow them with a search box or tap one to open its records.
 * onCreate reads the "filtro" extra, gets entries from ResultList, copies the chosen field of each
 * into a string array for ArchivioBaseAdapter and wires the search view. Typing then filters the
 * adapter, and a tap starts ArchivioListFilterActivity with the field and value.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioBaseAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.config.Config;

import java.util.ArrayList;
import java.util.Arrays;

public class ArchivioListActivity extends Activity implements
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	// Declare Variables
	private ListView listView;
	
	private SearchView searchView;
	/**
	 * Field key from the "filtro" extra: "titolo", "autore", "materia" or "lingua" when started
	 * from ArchivioActivity. It picks the field to show and is passed to the adapter, its filter
	 * and the next screen.
	 */
	private String filterBy;

	private ArchivioBaseAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_archivio_list);

		searchView = (SearchView)findViewById(R.id.search);			
		searchView.setBackgroundResource(R.color.orange);
		
		//get filter field	
		Bundle extras = getIntent().getExtras();
		
		filterBy = extras.getString("filtro");
		    
		TextView textViewFilter = (TextView)findViewById(R.id.filter_by);     
		textViewFilter.setText(filterBy);

		Log.d("ArchivioListActivity", filterBy);
		
		// Passes an empty value and false as the third flag; ArchivioListFilterActivity calls this
		// method with a chosen value and true.
		ArrayList<ResultList> resultList = ResultList.getFilterFromDownloadedList(filterBy, "", false, true);

		Log.d("ArchivioListActivity resultList.size", "" + resultList.size());
		
		// With no results, the adapter and the search listener are never set, so onQueryTextChange
		// is never reached with a null adapter.
		if (resultList.size() > 0) {
									
			// One slot per result, in result order, so list positions line up with resultList.
			String[] listArray = new String[resultList.size()];
			
			int count = 0;
			
			String result_s = null;
						
			for (ResultList result : resultList) {
				if (filterBy.equals("titolo")) {
					result_s = result.getTitolo();
				} 
				else if(filterBy.equals("autore")) {
					result_s = result.getAutore();
				}
				else if(filterBy.equals("materia")) {
					result_s = result.getMateria();
				}
				else if(filterBy.equals("lingua")) {
					result_s = result.getLingua();
				}
				
				// A null field leaves its slot empty, but count still advances so later values
				// keep their positions.
				if(result_s != null) {
					listArray[count] = result_s;
				}
				count++;
			}
			
			listView = (ListView) findViewById(R.id.archivioList);

			// Pass results to ListViewAdapter Class
			listViewAdapter = new ArchivioBaseAdapter(ArchivioListActivity.this, Arrays.asList(listArray), filterBy);

			// Binds the Adapter to the ListView
			listView.setAdapter(listViewAdapter);

			// Capture ListView item click
			listView.setOnItemClickListener(this);

			// Text filtering is enabled only when the adapter has rows.
			if(listViewAdapter.getCount()>0) {
				// Enable text filtering on the list
				listView.setTextFilterEnabled(true);	
			}
			
			setupSearchView();
		}
	}

	private void setupSearchView() {
		// Keeps the search field expanded; with no submit button, filtering happens on each
		// keystroke through onQueryTextChange.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		String searchViewText = getResources().getString(
				getResources().getIdentifier("ricerca", "string",
						getPackageName()));
		searchView.setQueryHint(searchViewText);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if(listViewAdapter.getCount()>0) {
			// The filter gets the same field key that chose the shown values, so matching works on
			// that field.
			listViewAdapter.getFilter(filterBy).filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to SearchView's default.
		return false;
	}

	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		finish();
	}
	
	public void goToHome(View v) {
		Log.d("clickDebug", "goHome");
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// If MainActivity is already in the task it is brought forward rather than stacked again;
		// this screen then finishes.
		int flag = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		intent.setFlags(flag);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("clickDebug", "goArchivioScheda");
		Intent intent = new Intent();
		intent.setClass(this, ArchivioListFilterActivity.class);
		// Get the selected item text from ListView
		String selectedItem = (String) parent.getItemAtPosition(position);
		
        // pass filter field and selected value
		Bundle data = new Bundle();
		// These keys must match those read by ArchivioListFilterActivity.
		data.putString("filterBy", filterBy);
		data.putString("filterByValue", selectedItem);
        intent.putExtras(data);
		
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();		
		// Uses the same conditions as onStop, so analytics calls stay paired.
		if (!Config.getApplicationMode(this)) {
			if (Config.getAnalyticsEnabled()) {
				//Analytics
				EasyTracker.getInstance(this).activityStart(this);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		if (!Config.getApplicationMode(this)) {
			if (Config.getAnalyticsEnabled()) {
				//Analytics
				EasyTracker.getInstance(this).activityStop(this);
			}
		}
	}
	
}
