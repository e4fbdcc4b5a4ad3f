/*
 * Entry list for the free archive. onCreate fills archivioList from download_libero_array and
 * registers this activity as its item listener. onItemClick reads the tapped row's title text and
 * lowercases it. If that text is non-empty, it starts DownloadListLiberoActivity with the text as
 * "filterBy" and an empty "secondFilterBy". goBack just finishes; goToHome brings MainActivity
 * forward and finishes.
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
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioBaseAdapter;
import it.evtevik.config.Config;

import java.util.Arrays;

/**
 * scelta archivio libero
 *
 */
public class DownloadLiberoActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	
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
		setContentView(R.layout.activity_download_libero);
		listView = (ListView) findViewById(R.id.archivioList);
		String[] listArray = getResources().getStringArray(R.array.download_libero_array);
		// Arrays.asList wraps the resource array in a fixed-size list backed by that array.
		listView.setAdapter(new ArchivioBaseAdapter(this, Arrays.asList(listArray), null));
		// Because this activity is the listener, row taps go to onItemClick below.
		listView.setOnItemClickListener(this);
		
	}
	
	/**
	 * torna indietro
	 * @param v
	 */
	public void goBack(View v) {
		Log.d("clickDebug", "goBack");
		finish();
	}
	
	/**
	 * torna home
	 * @param v
	 */
	public void goToHome(View v) {
		Log.d("clickDebug", "goHome");
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		try {
			TextView title = (TextView) view.findViewById(R.id.item_title);
			// The filter is the visible row text in lower case; for example, a row showing "Libri"
			// sends "libri". Changing the displayed strings therefore changes the filter value
			// passed on.
			String filterBy = title.getText().toString().toLowerCase();
			
			// At this level the second filter is always empty; the next screen receives an empty
			// string for it.
			String secondFilterBy = new String();
			
			if(!filterBy.equals("") && !filterBy.equals(null)) {
				Intent intent = new Intent();
				// filterBy: filtro della selezione del tipo di archivio
				intent.putExtra("filterBy", filterBy);
				//secondFilterBy: secondo filtro dopo la selezione del tipo di archivio
				intent.putExtra("secondFilterBy", secondFilterBy);
				// This screen is not finished, so back from the list returns to this choice.
				intent.setClass(this, DownloadListLiberoActivity.class);
				startActivity(intent);
			}
		} catch(Exception e) {
			Log.e("DownloadLiberoActivity error onItemClick", e.getMessage());
			Crittercism.logHandledException(e);
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The same condition guards onStop, so analytics start and stop calls stay paired for this
		// screen.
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
