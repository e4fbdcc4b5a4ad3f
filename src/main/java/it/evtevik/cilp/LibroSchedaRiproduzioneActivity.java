/*
 * Plays one audio chapter of a book, stored under the unzipped book directory, and offers
 * bookmarking and chapter-to-chapter navigation. onCreate reads the chapter list and current
 * position from the launching intent, builds the file path, and either asks whether to resume from
 * a saved bookmark or starts playback at once. A single MediaPlayer is shared by the play/pause
 * buttons, the seek bar callbacks and the bookmark dialog. A self-rescheduling Runnable posted on
 * mHandler refreshes the time labels and seek bar every 100 ms, and every pause or seek path
 * removes it first. Moving to another chapter starts a fresh instance of this activity and
 * finishes the current one.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.ResultList;
import it.evtevik.config.Config;
import it.evtevik.config.ScreenReceiver;
import it.evtevik.library.AudioUtilities;
import it.evtevik.library.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own completion listener, so the end of a chapter runs onCompletion, and as the seek
 * bar listener, so drags go through the tracking callbacks.
 */
public class LibroSchedaRiproduzioneActivity extends Activity implements OnCompletionListener, OnSeekBarChangeListener {

	private ImageButton pauseButton;
	private ImageButton playButton;
	private Button forwardButton;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private String titoloLibro, titoloCapitolo, trackNumber, fileName;
	private int position, numCapitoli, codiceLibro;
	private int bookmark;
	private ArrayList<String> capitoliFilename, capitoliTitolo;
	private MediaPlayer mp;
	private AudioUtilities utils;
	private SeekBar songProgressBar;
	/**
	 * isInterrupted is set by interrupt() and makes validateNotInterrupted pause playback;
	 * isBookmark tells setBookmark whether an earlier bookmark for this file must be deleted
	 * first.
	 */
	private boolean isInterrupted, isBookmark = false, play = false;
	private File fileCapitolo;
	private Handler mHandler = new Handler();
	private int seekForwardTime = 5000; // 5 seconds
	private int seekBackwardTime = 5000; // 5 seconds
	private int currentSongIndex = 0;
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	IntentFilter filter;
	BroadcastReceiver mReceiver = new ScreenReceiver();
	/**
	 * Playback position in milliseconds, recorded when onPause or onStop pauses a playing track.
	 */
	int length;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The screen on/off filter is built here and registered with the screen receiver in
		// onResume.
		filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
		super.onCreate(savedInstanceState);
		// Crash reporting starts only when the application mode flag is false; when it is true,
		// the debug logs in this class are written instead.
		if(!Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this) && Config.getCrittercismEnabled())
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		setContentView(R.layout.activity_libro_scheda_riproduzione);
			        
        TextView viewTitoloLibro = (TextView)findViewById(R.id.titolo_libro);
        TextView viewTitoloCapitoloLibro = (TextView)findViewById(R.id.capitolo_libro);

        Bundle bundle = getIntent().getExtras();
        titoloLibro    = bundle.getString("libro");
        viewTitoloLibro.setText(titoloLibro);

    	titoloCapitolo = bundle.getString("titolo");
        viewTitoloCapitoloLibro.setText(titoloCapitolo);
        
        capitoliFilename = bundle.getStringArrayList("capitoliFilename");
        capitoliTitolo   = bundle.getStringArrayList("capitoliTitolo");
        numCapitoli = bundle.getInt("numCapitoli");
        position    = bundle.getInt("position");
        codiceLibro = bundle.getInt("codiceLibro");
        
		// The file path is the unzipped directory, then the book code, a separator and the file
		// name; for book 12 and file "a.mp3" it ends in "12" + File.separator + "a.mp3".
		fileName 	= getIntent().getExtras().getString("filename");
    	String filePath=CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codiceLibro)+File.separator+fileName;
		if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("filePath",filePath);
        fileCapitolo    = new File(filePath);

        playButton 			= (ImageButton) findViewById(R.id.button_play);
        pauseButton 		= (ImageButton) findViewById(R.id.button_pause);
        forwardButton 		= (Button) findViewById(R.id.button_forward);

        songProgressBar 	= (SeekBar) findViewById(R.id.seek_bar);
        songCurrentDurationLabel 	= (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel   	= (TextView) findViewById(R.id.songTotalDurationLabel);
        
        mp = new MediaPlayer();
        utils = new AudioUtilities();
        
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        // Without this listener onCompletion never runs, and the next chapter is not started
        // automatically.
        mp.setOnCompletionListener(this); // Important

        // btnPause clickListener
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("clickDebug", "pause");
                if(mp!=null && mp.isPlaying()){
                  mp.pause();
                  // Only one of the pause and play buttons is shown at a time.
                  pauseButton.setVisibility(View.INVISIBLE);
                  playButton.setVisibility(View.VISIBLE);
                }else{
                	if(mp!=null){
	                    mp.start();
	                    pauseButton.setVisibility(View.VISIBLE);
	                    playButton.setVisibility(View.INVISIBLE);
                	};
                }
            }
          });
        
         // btnPlay clickListener
         playButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 if(mp!=null && mp.isPlaying()){
                     mp.pause();
                     pauseButton.setVisibility(View.INVISIBLE);
                     playButton.setVisibility(View.VISIBLE);
                   }else{
                	   if(mp!=null){
	                       mp.start();
	                       pauseButton.setVisibility(View.VISIBLE);
	                       playButton.setVisibility(View.INVISIBLE);
                	   }
                   }
             }
           });
         
        // Se esiste un segnalibro per questo file, chiedere se si vuole riprendere
        // dalla posizione salvata
        if(checkBookmark()>-1){
        	isBookmark = true;
        	ImageView libroSegnalibro = (ImageView)findViewById(R.id.segnalibro);
        	libroSegnalibro.setVisibility(View.VISIBLE);
        	dialogAlert();
        }else{
        	// Ancora nessun segnalibro, play from beginning
        	playSong();
        }
   
    }
    
    private int checkBookmark(){
    	// This local shadows the bookmark field; only the dialog's positive button stores the
    	// value into the field.
    	int bookmark = ResultList.getBookmark(codiceLibro, fileName);
    	System.out.println("bookmark "+String.valueOf(bookmark));
    	return bookmark;
    }
    
    private void dialogAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LibroSchedaRiproduzioneActivity.this);
        // Dialog strings are looked up by resource name through getIdentifier instead of through
        // generated R constants.
        String title  = getResources().getString(getResources().getIdentifier("dialog_segnalibro_title",  "string", getPackageName()));
        alertDialog.setTitle(title);
        String answer = getResources().getString(getResources().getIdentifier("dialog_segnalibro_answer", "string", getPackageName()));
        alertDialog.setMessage(answer);
        String yes = getResources().getString(getResources().getIdentifier("dialog_segnalibro_yes", "string", getPackageName()));
        alertDialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		// Leggere il bookmark, se esiste
        		bookmark = checkBookmark();
        		isBookmark = true;
            	// fermare l'aggiornamento della progress bar
            	mHandler.removeCallbacks(mUpdateTimeTask);
                try {
    				if(mp!=null){
						// reset returns the player to its idle state, which setDataSource requires
						// before it will accept a new file.
						mp.reset();
	    				mp.setDataSource(fileCapitolo.getAbsolutePath());
	    				mp.prepare();
	    				mp.start();
	    				pauseButton.setVisibility(View.VISIBLE);
	    				playButton.setVisibility(View.INVISIBLE);
	    				
	    				// Set Progress bar values
	    		        int totalDuration = mp.getDuration();
	    		        // The saved millisecond offset is turned into a progress value and then
	    		        // converted back with progressToTimer. The seek target is therefore
	    		        // whatever that progress maps to, not the exact saved millisecond.
	    		        int progress = utils.getProgressPercentage(bookmark, totalDuration);
	    		        System.out.println("mp progress is "+String.valueOf(progress));
	    		        songProgressBar.setProgress(progress);
	    		        songProgressBar.setMax(100); // This is important
	    			
	    		        // Set position
	                    int currentPosition = utils.progressToTimer(songProgressBar.getProgress(), totalDuration);
	                    System.out.println("mp seek to "+String.valueOf(currentPosition));
	                    // forward or backward to certain seconds
	                    mp.seekTo(currentPosition);
	                    
	    		        updateProgressBar();
	    			}
        		} catch (IllegalArgumentException e) {
    				e.printStackTrace();
    			} catch (SecurityException e) {
    				e.printStackTrace();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
        		// Any failure above is only printed to the log; the dialog still closes and the
        		// player keeps whatever state it reached.
        		dialog.cancel();
            }
        });
        // Setting Negative "NO" Button
        String no = getResources().getString(getResources().getIdentifier("dialog_segnalibro_no", "string", getPackageName()));
        alertDialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Eliminare il segnalibro
            	deleteBookmark();
            	playSong();
            	dialog.cancel();
            }
        });
        alertDialog.show();
    }
    
    public void goBack(View view)
    {
    	interrupt();	
    	if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("clickDebug", "goBack");
        finish();
    }

    public void goToHome(View view)
    {
    	interrupt();	
    	if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("clickDebug", "goHome");
        Intent myIntent = new Intent();
        // REORDER_TO_FRONT brings an existing MainActivity instance to the front of the task
        // instead of creating a new one; this screen then finishes.
        myIntent.setClass(LibroSchedaRiproduzioneActivity.this, MainActivity.class);        myIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(myIntent);
        finish();
    } 
    
    public void doSegnalibro(View view)
    {	
    	if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("clickDebug", "doSegnalibro");
    	setBookmark();
    } 
    
    /**
     * Stops the update task, marks the player as interrupted, shows the play button, and then
     * pauses through validateNotInterrupted, which sees the flag that was just set.
     */
    public void interrupt(){
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	Log.d("Player","interrupt");
    	isInterrupted = true;
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        validateNotInterrupted();
    }

    // se il player e' stato interrotto, mette in pausa la riproduzione
    private boolean validateNotInterrupted(){
        if (isInterrupted) {
        	if(mp!=null && mp.isPlaying()){
            mp.pause();
    		Log.d("Player","pause");
        	}
            return false;
        } else {
                return true;
        }
    }
    
    /**
     * Stores the file name, the chapter position and the current playback millisecond for this
     * book, replacing any earlier bookmark, and then pauses through interrupt().
     */
    private void setBookmark(){ 
	    	// Eliminare il segnalibro precedente, se esiste
	    	if(isBookmark){
	    		deleteBookmark();
	    	}
	    	// Mettere il bookmark qui
	    	System.out.println("bookmark "+String.valueOf(mp.getCurrentPosition()));
    	    // The current position is read before interrupt() pauses the player, so the saved
    	    // offset is the moment the button was pressed.
    	    String[] bookmarks = new String [] {fileName, String.valueOf(position), String.valueOf(mp.getCurrentPosition())};
	    	
            ResultList.saveBookmark(bookmarks, codiceLibro);
            
	    	// disabilitare il player
	    	interrupt();
	    	
	    	// e' stato messo il segnalibro, become visible
	        ImageView libroSegnalibro = (ImageView)findViewById(R.id.segnalibro);
	        libroSegnalibro.setVisibility(View.VISIBLE);
    }
    
    private void deleteBookmark(){
    	// Only the file name is passed, so removal is keyed on the file within the book code.
    	String[] bookmarks = new String[] {fileName};
    	ResultList.deleteBookmark(bookmarks, codiceLibro);
    	
    	isBookmark = false;
    	
    	// e' stato cancellato il segnalibro, become invisible
        ImageView libroSegnalibro = (ImageView)findViewById(R.id.segnalibro);
        libroSegnalibro.setVisibility(View.INVISIBLE);
    }
        
    /**
     * Builds every extra that onCreate reads, so a new instance of this activity can run the given
     * chapter on its own. It returns null outside 0..numCapitoli-1; with 5 chapters, asking for
     * position 5 or -1 gives null.
     */
    private Bundle getBundleCapitolo(int position) {
		Bundle bundle = null;
		Log.i("getBundleCapitolo","get position "+position+" - numero capitoli "+numCapitoli);
		if((position<numCapitoli) && (position>=0)){
			bundle = new Bundle();
			bundle.putInt("codiceLibro",codiceLibro);
			bundle.putString("filename",capitoliFilename.get(position));
			bundle.putString("titolo",capitoliTitolo.get(position));
			bundle.putString("libro",titoloLibro);
			bundle.putInt("position",position);
			bundle.putStringArrayList("capitoliFilename",capitoliFilename);
			bundle.putStringArrayList("capitoliTitolo",capitoliTitolo);
			bundle.putInt("numCapitoli",numCapitoli);
			if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)){
				Log.d("capitoloData filename",capitoliFilename.get(position));
			}
		}
    	return bundle;
	}
   
    public void doIndietro(View view)
    {	
    	interrupt();	
    	if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("clickDebug", "doIndietro");
    	// On the first chapter, position-1 is -1, so no new screen starts, but this one still
    	// finishes.
    	Bundle capitoloData = getBundleCapitolo(position-1);
    	if(capitoloData!=null) {
			Intent intent = new Intent();
			intent.putExtras(capitoloData);
			intent.setClass(LibroSchedaRiproduzioneActivity.this, LibroSchedaRiproduzioneActivity.class);
			startActivity(intent);
    	}else{
			Log.i("Capitoli", "non ci sono capitoli alla posizione "+position);
    	}
        finish();
    } 
    
    public void doAvanti(View view)
    {	
    	interrupt();	
    	if(Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this)) Log.d("clickDebug", "doAvanti");
    	// On the last chapter no bundle is built, so playback simply ends when this activity
    	// finishes.
    	Bundle capitoloData = getBundleCapitolo(position+1);
    	if(capitoloData!=null) {
    		Intent intent = new Intent();
			intent.putExtras(capitoloData);
			intent.setClass(LibroSchedaRiproduzioneActivity.this, LibroSchedaRiproduzioneActivity.class);
			startActivity(intent);
		}else{
			Log.i("Capitoli", "non ci sono capitoli alla posizione "+position);
	    }
        finish();
    } 
 
    @Override
    public void onBackPressed() {
    	// Playback is paused before leaving, because finishing does not stop the player until
    	// onDestroy releases it.
    	interrupt();	
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
             finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    

    
    /**
     * Plays the current chapter from the start: it resets the player, loads the file, prepares it
     * synchronously, starts playback, shows the pause button and begins the 100 ms refresh loop.
     * Any exception is only printed, which leaves the buttons and seek bar unchanged.
     */
    public void playSong(){
        // Play song
        try {
        	if(mp!=null){
	            mp.reset();
	            mp.setDataSource(fileCapitolo.getAbsolutePath());
	            mp.prepare();
	            mp.start();
	            pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
	            
	            // Set Progress bar values
	            songProgressBar.setProgress(0);
	            // Progress values throughout this class are on a 0-100 scale.
	            songProgressBar.setMax(100); // This is important
	            
	            // Updating progress bar
	            updateProgressBar();
        	}
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    } 
    
    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // Only the first run is scheduled here; the Runnable posts itself again, so it keeps
        // running about ten times a second until removeCallbacks is called.
        mHandler.postDelayed(mUpdateTimeTask, 100);        
    }	
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    	
    	// Every progress change, including the ones the update task makes itself, removes pending
    	// runs; the task then posts its next run after setting progress, so the loop continues.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	// Converts the bar's 0-100 value to milliseconds of the total duration, seeks there and
    	// restarts the refresh loop.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	if(mp!=null){
	        int totalDuration = mp.getDuration();
	        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
	
	        // forward or backward to certain seconds
	        System.out.println("mp seek to"+String.valueOf(currentPosition));
	        mp.seekTo(currentPosition);
	        
	        // update timer progress again
	        updateProgressBar();
    	}
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {

    	// The refresh loop is restarted at zero progress, and then the forward button is clicked
    	// programmatically, as though the user had tapped it.
    	mHandler.removeCallbacks(mUpdateTimeTask);
 		pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        songProgressBar.setProgress(0);
        songProgressBar.setMax(100); // This is important
        
        // Updating progress bar
        updateProgressBar();
        
        forwardButton.performClick();
    }    
    @Override
	public void onDestroy() {
		super.onDestroy();
		if(mp!=null){
    		// Pending runs are removed before release, so the update task cannot query a released
    		// player.
    		mHandler.removeCallbacks(mUpdateTimeTask);
        	mp.release();
		}
	}    

    @Override
    protected void onPause() {
    	
            // ScreenReceiver.wasScreenOn chooses the branch. Only the else branch pauses playing
            // audio and records its position in length.
            if(ScreenReceiver.wasScreenOn){
                    System.out.println("ON PAUSE: SCREEN TURNED OFF");
                    super.onPause();
            }else{
                    // this is when onPause() is called when the screen state has not changed
            		System.out.println("ON PAUSE: SCREEN DOESN'T TURNED OFF");
        	        super.onPause();
        	        if(mp!=null && mp.isPlaying()){
		        	    mp.pause();
		    	        length = mp.getCurrentPosition();
		        	}
            }
    }

    
    @Override
    protected void onResume() {
            // Registered on every resume; onStop unregisters it.
            registerReceiver(mReceiver, filter);
            if(!ScreenReceiver.wasScreenOn){
                    // this is when onResume() is called due to a screen state change
        	    System.out.println("ON RESUME: SCREEN TURNED ON");
            } else {
                    // this is when onResume() is called when the screen state has not changed
            	System.out.println("ON RESUME: SCREEN DOESN'T TURNED ON");
            }
            super.onResume();
    }
    
    @Override
    protected void onRestart() {
	   if(!ScreenReceiver.wasScreenOn){
	           // this is when onRestart() is called due to a screen state change
	   	    System.out.println("ON RESTART: SCREEN TURNED ON");
	   } else {
	           // this is when onRestart() is called when the screen state has not changed
	   	System.out.println("ON RESTART: SCREEN DOESN'T TURNED ON");
	   }
	   super.onRestart();
    }
        
    
    public void onPrepared(){
    	if(mp != null){
    		mHandler.removeCallbacks(mUpdateTimeTask);
	        mp.start();
	        mp.seekTo(length);
    	}
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Analytics tracking follows the same mode flag as crash reporting, and onStop closes it
		// under the same condition.
		if(!Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this) && Config.getAnalyticsEnabled())
			EasyTracker.getInstance(this).activityStart(this); 
    }

	@Override
    public void onStop() {
	   // Playing audio is paused and its position stored only in the else branch, as in onPause.
	   unregisterReceiver(mReceiver);
       if(ScreenReceiver.wasScreenOn){
               System.out.println("ON STOP: SCREEN TURNED OFF");
               super.onStop();
       }else{
                // this is when onStop() is called when the screen state has not changed
        		System.out.println("ON STOP:SCREEN DOESN'T TURNED OFF");
    	        super.onStop();
    	        // A playing track is paused and its position kept.
    	        if(mp!=null && mp.isPlaying()){
	        	mp.pause();
	    	    length = mp.getCurrentPosition();
    	        }
       }
       if(!Config.getApplicationMode(LibroSchedaRiproduzioneActivity.this) && Config.getAnalyticsEnabled())
    	   EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Runnable updating duration labels and progress bar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {
    		// Each run reads the duration and current position, writes both as timer text, sets
    		// the progress from them, and reschedules itself 100 ms later.
    		if(mp!=null){
	    		long totalDuration = mp.getDuration();
	    		long currentDuration = mp.getCurrentPosition();
		    	  
		    	// Displaying Total Duration time
		    	songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
		    	// Displaying time completed playing
		    	songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
		    	  
		    	// Updating progress bar
		    	int progress = utils.getProgressPercentage(currentDuration, totalDuration);
		    	songProgressBar.setProgress(progress);
		    	  
		    	// Running this task again after 100 milliseconds
		    	mHandler.postDelayed(this, 100);
    		}
       }
    };
	
}
