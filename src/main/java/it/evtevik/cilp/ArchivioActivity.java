/*
 * Shows the archive's search categories from a string-array resource and opens
 * ArchivioListActivity for the tapped one. The activity is its own click listener. It maps the
 * tapped label to a lowercase "filtro" extra, which the list screen reads to choose the field it
 * lists.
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

import it.evtevik.adapter.ArchivioBaseAdapter;
import it.evtevik.config.Config;

import java.util.Arrays;

public class ArchivioActivity extends Activity implements AdapterView.OnItemClickListener {

	// Declare Variable
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		}
		
		// Must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_archivio);

		listView = (ListView) findViewById(R.id.archivioList);

		// Get the string array
		String[] listArray = getResources().getStringArray(R.array.archivio_array);

		// Pass results to ListViewAdapter Class
		ArchivioBaseAdapter adapter = new ArchivioBaseAdapter(
				ArchivioActivity.this, Arrays.asList(listArray), null);

		// Binds the Adapter to the ListView
		listView.setAdapter(adapter);

		// Capture ListView item click
		listView.setOnItemClickListener(this);
	}

	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		finish();
	}

	public void goToLogin(View v) {
		Log.d("clickDebug", "goToLogin");
		Intent intent = new Intent();
		intent.setClass(this, AccessoActivity.class);
		// If AccessoActivity is already in the task, it is reordered to the front rather than
		// created again; this screen then finishes.
		int flag = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		intent.setFlags(flag);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("clickDebug", "goArchivioList");
		Intent intent = new Intent();
		intent.setClass(this, ArchivioListActivity.class);
		// Get the selected item text from ListView
		String selectedItem = (String) parent.getItemAtPosition(position);
		// Labels are matched exactly in upper case, so "AUTORE" becomes filtro "autore"; any other
		// label starts the list screen with no filtro extra.
		if (selectedItem.equals("TITOLO")) {
			intent.putExtra("filtro","titolo");
		} else if (selectedItem.equals("AUTORE")) {
			intent.putExtra("filtro","autore");
		} else if (selectedItem.equals("MATERIA")) {
			intent.putExtra("filtro","materia");
		} else if (selectedItem.equals("LINGUA")) {
			intent.putExtra("filtro","lingua");
		}
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Analytics run only outside the mode flagged by Config.getApplicationMode and only when
		// enabled, matching onStop.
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
