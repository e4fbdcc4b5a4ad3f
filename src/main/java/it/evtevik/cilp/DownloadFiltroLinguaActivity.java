/*
 * Language picker started for a result. onCreate sets the title from the string resource named by
 * the "filtro" extra and fills list_lingua from lingue_list_array. Tapping an entry adds its code
 * and title as "linguaInfoCode" and "linguaInfo" to the starting intent, returns RESULT_OK
 * (through the parent activity when embedded) and finishes. goBack and goToHome return
 * RESULT_CANCELED instead, and goToHome also brings DownloadArchivioActivity forward.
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
import android.widget.ListView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.adapter.ArchivioBaseResourceStringArrayAdapter;
import it.evtevik.config.Config;
import it.evtevik.library.AssociativeResourceArray;

import java.util.ArrayList;

/**
 * seleziona il filtro della lingua
 *
 */
public class DownloadFiltroLinguaActivity extends Activity {

	ArchivioBaseResourceStringArrayAdapter adapter;
	Context context;
	Intent i;
	String msg;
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
		setContentView(R.layout.activity_download_filtro_lingua);	
		this.context = getApplicationContext();
		TextView pageName = (TextView) findViewById(R.id.pageName);
		
		//costruiamo la pagina in base alla provenienza
		//la provenienza e' contenuta nel msg
		msg = getIntent().getStringExtra("filtro");
		
		// The extra's value is used as a string resource name; for example, "lingua" resolves to
		// the string resource named lingua, and that text becomes the title.
		String pageNameText = getResources().getString(getResources().getIdentifier(msg, "string", getPackageName()));
		pageName.setText(pageNameText);

		// Unlike DownloadFiltroActivity, this screen has no mode switch: the language list is
		// shown whatever the extra holds.
		setList(R.array.lingue_list_array, msg);
			System.out.println("filtro lingua: lingue_list");
	}
	
	private void setList(int stringArrayId, String type) {
		
		listView = (ListView) findViewById(R.id.list_lingua);

		// Entries come from lingue_list_array through AssociativeResourceArray, each entry giving
		// a code and a title.
		ArrayList<AssociativeResourceArray> listArray = AssociativeResourceArray.getAssociativeResourceArray(context, stringArrayId);
		adapter = new ArchivioBaseResourceStringArrayAdapter(this, listArray);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				AssociativeResourceArray associativeStringArray = (AssociativeResourceArray) adapter.getItemAtPosition(position);

		    	// The starting intent is reused as the result, so the caller receives its original
		    	// extras alongside the chosen language.
		    	Intent i2 = getIntent();
		    	i2.putExtra("linguaInfoCode", associativeStringArray.getCode());
		    	i2.putExtra("linguaInfo", associativeStringArray.getTitle());
		    	System.out.println(associativeStringArray.getTitle() + " - " + associativeStringArray.getCode());
		    	
		    	// An embedded activity has to pass its result through the parent for it to reach
		    	// the caller.
		    	if (getParent() == null) {
		    		setResult(RESULT_OK, i2);
		    	} else {
		    		getParent().setResult(RESULT_OK, i2);
		    	}

				// The result extras were already set from the entry above, so emptying the adapter
				// here does not change what the caller receives.
				DownloadFiltroLinguaActivity.this.adapter.clear();
				finish();
			}
		});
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
		// finish hands the RESULT_CANCELED set above back to the caller.
		finish();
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
		// Home means the archive menu: DownloadArchivioActivity is brought forward if it is
		// already in the task.
		Intent intent = new Intent();
		intent.setClass(this, DownloadArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics start here is paired with the stop in onStop under the same condition.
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
