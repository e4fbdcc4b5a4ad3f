/*
 * Plays a local audio file through MediaPlayer and mirrors the playback position on a SeekBar as a
 * percentage. startStreaming prepares the player on a new thread. play must run only after that
 * preparation has finished, because it posts a start to the Handler that uses mediaPlayer; a
 * progress update then repeats every 100 ms while the player is playing. seekTo moves both the bar
 * and the player through the same Handler, and interrupt pauses playback and shows the play
 * button.
 */
package it.evtevik.classes;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class StreamingMediaPlayer {


	private static final int INTIAL_KB_BUFFER = 96*10/8;

	private TextView textStreamed;

	private MediaPlayer mediaPlayer;
	private ProgressBar progressBar;
	private SeekBar seekBar;

	private int codiceLibro;
	
	private int totalKbRead = 0;
	private boolean isInterrupted;
	
	private long mediaLengthInKb;
	private long mediaLengthInSeconds;

	/**
	 * Created at construction, so its Runnables run on the Looper of the thread that built this
	 * object, which must therefore have one, normally the main thread.
	 */
	private final Handler handler = new Handler();
	
	private int length;
	
	private Context context;
	private File downloadingMediaFile;
	private ImageButton playButton;
	
	private int counter = 0;
	
	private ArrayList<Map<String,String>> bookmarks;

	public StreamingMediaPlayer(Context context, int codiceLibro, 
			File downloadingMediaFile, ImageButton playButton, SeekBar seekBar) {

		this.context = context;
		this.codiceLibro = codiceLibro;
		this.downloadingMediaFile = downloadingMediaFile;
		this.playButton = playButton;
		this.seekBar = seekBar;
	}
	
	/**
	 * Prepares the MediaPlayer for the local media file on a background thread.
	 */
	public void startStreaming() {

		Runnable r = new Runnable() {
			public void run() {
				try {

					startMediaPlayer();
					
				} catch (Exception e) {
					Log.e(getClass().getName(), "Unable to initialize the MediaPlayer", e);
					return;
				}

			}
		};
		// Returns at once. Callers cannot tell when preparation ends or whether it failed, because
		// errors are only logged.
		new Thread(r).start();
	}

	/**
	 * Pauses playback if the player was interrupted; returns false in that case.
	 */
	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				Log.d("Player", "pause");
			}
			return false;
		} else {
			return true;
		}
	}

	private void startMediaPlayer() {
		
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(downloadingMediaFile.getAbsolutePath());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			
			mediaLengthInKb = downloadingMediaFile.length();
			// The duration is in milliseconds, and integer division truncates it, so 125500 ms
			// becomes 125 s. That value is the denominator of every progress value.
			mediaLengthInSeconds = mediaPlayer.getDuration()/1000;
			
			seekBar.setProgress(0);
			// The bar range 0..100 holds percentages, not milliseconds.
			seekBar.setMax(100);
			
			Log.d("Player file size", downloadingMediaFile.length()+"");
			Log.d("Player duration", mediaPlayer.getDuration()+"");
			
		} catch (IllegalArgumentException e) {
		  	e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
		}
		
	}
	
	public void play(){

		try{
			fireDataPreloadComplete();
		}catch(Exception e)
		{
			Log.e(getClass().getName(), "Error playing the MediaPlayer.", e);
		}		
		
	}

	/**
	 * Starts playback and the progress updates on the handler's thread.
	 */
	private void fireDataPreloadComplete() {
		
		Log.d("Player", "fireDataPreloadComplete");
		
		Runnable updater = new Runnable() {
			public void run() {
				
				mediaPlayer.start();
				
				startPlayProgressUpdater();
				
			}
		};
		handler.post(updater);
	}

    public MediaPlayer getMediaPlayer(){
    	
    	return mediaPlayer;
    	
    }
	
	public void startPlayProgressUpdater() {
		// Example: at 30000 ms of a 120 s file, 30 / 120 = 0.25, so the bar is set to 25.
		float progress = (((float)mediaPlayer.getCurrentPosition()/1000)/mediaLengthInSeconds);
		
		seekBar.setProgress( (int) (progress*100));
		
		// Reschedules itself only while the player is playing, so after a pause or the end of the
		// track the updates stop until play runs again.
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification,100);
		}
		
	}
	
	public int getCurrentPosition()
	{
		return mediaPlayer.getCurrentPosition();
	}
	
	public void deleteBookmark(String titolo, int currentPosition)
	{	
		this.length = 0;		
		
		// The length field is reset to 0 and passed as the third string, after the title and the
		// position.
		String[] params = { titolo, String.valueOf(currentPosition), String.valueOf(this.length) };
		ResultList.deleteBookmark(params, this.codiceLibro);
	
	}
	
	public void seekTo(final int bookmark)
	{
		// bookmark is in milliseconds; 60000 in a 240 s file gives 0.25, which the bar shows as
		// 25.
		final float progress = (((float)bookmark/1000)/mediaLengthInSeconds);
		Runnable updater = new Runnable() {
			public void run() {
				seekBar.setProgress( (int) (progress*100));
				mediaPlayer.seekTo(bookmark);
				
			}
		};
		handler.post(updater);
	}
	
	
	public void interrupt() {
		Log.d("Player", "interrupt");
		// Nothing in this class clears the flag again.
		isInterrupted = true;
		playButton.setVisibility(View.VISIBLE);
		validateNotInterrupted();
	}

}
