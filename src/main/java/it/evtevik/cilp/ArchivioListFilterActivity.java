/*
 * Shows the downloaded records that match one chosen value of one archive field. It reads the
 * field key and value sent by ArchivioListActivity and shows the value as a heading. It then
 * fetches matching records through ResultList and binds them to ArchivioListFilterResultAdapter.
 * The list has no click handling.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioListFilterResultAdapter;
import it.evtevik.classes.ResultList;
import it.evtevik.config.Config;

import java.util.ArrayList;

public class ArchivioListFilterActivity extends Activity {

	// Declare Variables
	private ListView listView;
	private ArchivioListFilterResultAdapter listViewAdapter;
	private String filterBy;
	private String filterByValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_archivio_list_filter);

		//get filter field and value (titolo field and chosen value for example)	
		Bundle extras = getIntent().getExtras();
		
		// Keys must match the ones ArchivioListActivity puts into the Bundle.
		filterBy = extras.getString("filterBy");
		filterByValue = extras.getString("filterByValue");
	    
		TextView textViewFilter = (TextView)findViewById(R.id.filter_by);		     
		textViewFilter.setText(filterByValue);
		
		// Passes the chosen value and true as the third flag, where the list screen passes an
		// empty value and false.
		ArrayList<ResultList> resultList = ResultList.getFilterFromDownloadedList(filterBy, filterByValue, true, true);
		
		// With no results no adapter is set, and the list stays empty under the heading.
		if (resultList.size() > 0) {
									
			listView = (ListView) findViewById(R.id.archivioList);

			// Pass results to ListViewAdapter Class
			listViewAdapter = new ArchivioListFilterResultAdapter(ArchivioListFilterActivity.this, resultList);

			// Binds the Adapter to the ListView
			listView.setAdapter(listViewAdapter);
			
		}
		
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
	public void onStart() {
		super.onStart();		
		// Uses the same conditions as onStop, so analytics start and stop stay paired.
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
