/*
 * Shows a book's title, author and subject from the intent extras, then refreshes the logged-in
 * user's data in a background task to get a token, and downloads the book as a zip into the cilp
 * directory with pause and resume. onCreate starts the user task, and a reply with status ok leads
 * to initiliazeDownload. That method rebuilds the link with email, token and id_libro, wires the
 * start and pause buttons, and clicks start itself. Start checks ResultList.canDownload before
 * running a DownloadFileAsync, and pause ends that task by closing the shared output stream. A
 * later start resumes from the bytes on disk with an HTTP Range request, and a finished download
 * is recorded through ResultList before LibroSchedaDownloadOkActivity opens.
 */
package it.evtevik.cilp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.UserRegistered;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.WifiClientException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Download state lives in fields shared by the UI thread and the DownloadFileAsync worker: url and
 * file are set by initiliazeDownload, output is the open file stream that pause closes, and start
 * marks a running task.
 */
public class LibroSchedaDownloadActivity extends Activity {

	static ProgressDialog progressDialogMain;
	
	private Button startBtn;
	private Button backBtn;
	private Button pauseBtn;
	private Button resumeBtn;
	private ProgressBar progressBar;
	
	/**
	 * Shows downloaded and total size, rewritten on each progress update.
	 */
	TextView filesizeLibro;
	
	URL url;
	/**
	 * File stream of the running download; the pause button closes it from the UI thread so the
	 * worker's next write fails.
	 */
	OutputStream output;

	String fileName = null;
	Bundle bundle = null;
	String newUrl;
	
	File file;
	
	/**
	 * Set from the refreshed user before initiliazeDownload runs, which appends it to the download
	 * URL.
	 */
	String token = null;
	
	String cilpDirectory;
	
	String message;
	// Context
	Context context;
	
	// Session Manager Class
	SessionManager session;
	
	private HashMap<String, String> sessionUser;
	
	UserRegistered user;
	
	int registeredUser;
	
	/**
	 * Holds the registration state as a string and, after initiliazeDownload, the new URL; it is
	 * handed to every DownloadFileAsync, whose doInBackground reads the url field instead.
	 */
	List<String> params = null;
	
    public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
    final LibroSchedaDownloadActivity parent = this;
    
    /**
     * start is true while a download task runs; the start button ignores clicks while it is set,
     * and pause and failures clear it.
     */
    boolean start = false, startInitialize = false;
    
    /**
     * Static, so both counters keep their values across instances of the activity; lenghtOfFile
     * holds the server's reported total, -1 when the server sends no length.
     */
    static long fileDownloaded = 0;
    static long lenghtOfFile = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Crash reporting is set up only when application mode is off and Crittercism is enabled
        // in Config.
        if (!Config.getApplicationMode(this) && Config.getCrittercismEnabled()) {
	        // Crittercism SDK
	        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", Config.getCrittercismConfig(getApplicationContext()));
        }
        
		// enabled full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView below, otherwise Android throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	      	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		// application Context
		context = getApplicationContext();
		
		// init activity view
		setContentView(R.layout.activity_libro_scheda_download);
		
		// get cilp Path
		cilpDirectory = CommonFunctions.getCilpDirectory();
	    
		session = new SessionManager(getApplicationContext());
		
		sessionUser = session.getUserDetails();		
		
	    // set widget
	    TextView titoloLibro = (TextView) findViewById(R.id.titolo_libro);
	    TextView autoreLibro = (TextView) findViewById(R.id.autore_libro);
	    TextView materiaLibro = (TextView) findViewById(R.id.materia_libro);
	    filesizeLibro = (TextView) findViewById(R.id.filesize_libro);
	    
	    // params
	    bundle = getIntent().getExtras();
	    
	    // registered user
	    registeredUser = bundle.getInt("registered_user");
	    
	    // set titolo
	    titoloLibro.setText(bundle.getString("titolo"));
	    
        // set autore
	    autoreLibro.setText(bundle.getString("autore"));
	    
        // set materia
	    Log.i("materia", "-"+bundle.getString("materia"));
	    materiaLibro.setText(bundle.getString("materia"));    
	    
	    // url
	    Log.i("link", "-"+bundle.getString("link"));
	    // The link keeps its original query, from which initiliazeDownload later reads id_libro
	    // and email.
	    final String urlString = bundle.getString("link");
	    
	    // parametri del download: stato di registrazione dell'utente, poi l'url del libro
	    params = new ArrayList<String>(10);
	    params.add(String.valueOf(registeredUser));
	    
		//dati utente registrato dopo il login
	    HashMap<String, String> userdata = session.getUserDetails();
	    
		// Credentials stored in the session after login, given to UserRegistered to fetch fresh
		// user data.
		final Bundle bndl = new Bundle();
		bndl.putString("email", userdata.get("email"));
		bndl.putString("password", userdata.get("password"));
		
		if(Config.getApplicationMode(this)) {
			Log.i("User email", userdata.get("email"));
		}
		
		// chiamata asincrona per aggiornamento dati utente
		new AsyncTask<Integer, Integer, Boolean>() {
			
			ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
				// Mostro il ProgressDialog
				  progressDialog = ProgressDialog.show(LibroSchedaDownloadActivity.this, "",
						  	getResources().getString(
						  			getResources().getIdentifier("elaborazione_in_corso", "string", getPackageName())
						  			));
			}
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				// if the params is null
				if (params == null)
					return false;
				else {
					try {
						// Runs on the worker thread; on success user holds the server reply that
						// onPostExecute checks.
						UserRegistered object = new UserRegistered (context, bndl);
						user = object.getUserRegistered();
						
						Log.d("UserRegistered", "ok");
						
					}catch (WifiClientException e) {
						Log.d("DownloadListActivity AsynkTask", "Error: Wifi error");
						message = getResources().getString(getResources().getIdentifier("check_wifi_config", "string", getPackageName()));
						return true;
					} catch (HttpClientException e) {
						Log.d("LibroSchedaDownloadActivity AsynkTask", "Error: Connection error");
						message = getResources().getString(getResources().getIdentifier("connection_general_error", "string", getPackageName()));
						return false;
					} catch (Exception e) {
						Log.e("tag", String.valueOf(e.getMessage()));
						Crittercism.logHandledException(e);
						message = getResources().getString(getResources().getIdentifier("connection_general_error", "string", getPackageName()));
						return false;
					}
				}			
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// A non-null message means the refresh failed, so the download is never
				// initialized and the screen stays as it is.
				progressDialog.dismiss();
				
				// if has an error it shows message
				if (message != null)
					Toast.makeText(LibroSchedaDownloadActivity.this,message,
	   	    			   Toast.LENGTH_LONG).show();
				else {
			    	// The reply's status must be exactly "ok"; any other value shows the server's
			    	// error text instead of starting.
			    	if(!user.getStatus().equals("ok")) {
			    		Toast.makeText(LibroSchedaDownloadActivity.this,
			    				user.getError(),Toast.LENGTH_LONG).show();
			    	} else {
			    		token = user.getToken();
			    		
			    		// inizializza il download
			    		initiliazeDownload(urlString);
			    	}	
				}
			}
		}.execute(2000);
    }
    
    // download libro cilp
    protected void initiliazeDownload(String urlString) {
    	
	    // Called once, from the user task's onPostExecute after token is set; builds the download
	    // URL and target file, then wires the buttons.
	    Log.d("initiliazeDownload", "ok");
	    
		// read the get parameters of the url
	    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(urlString);
		
		// get value from get parameters
	    fileName = sanitizer.getValue("id_libro");
	    // email comes from the link's query, not from the session.
	    String email = sanitizer.getValue("email");
	    
		urlString = urlString.trim();
		urlString = urlString.substring(0, urlString.lastIndexOf("?"));
		
        if(Config.getApplicationMode(this)) {
        	Log.d("URL base", urlString);
        }
        
        //appendo il token all'url
	    newUrl = urlString + "?email="+Uri.encode(email)+"&token=" + Uri.encode(token) + "&id_libro=" + fileName;
	    
	    try {
			url = new URL(newUrl);
		} catch (MalformedURLException e1) {
	        Log.e("url malformed error", e1.getMessage());
		}
	    Log.d("initiliazeDownload", newUrl);
	    // The book is saved as <id_libro>.zip in the cilp directory; its current length later
	    // decides whether a start resumes.
	    file = new File(cilpDirectory + "/" + fileName + ".zip");
	    
        if(Config.getApplicationMode(this)) {
        	Log.i("URL new url", newUrl);
        	Log.i("URL get id_libro", fileName);
        }
	    
	    //start button
	    startBtn = (Button) findViewById(R.id.startBtn);
	    //pause button
	    pauseBtn = (Button) findViewById(R.id.pauseBtn);
		//back button
		backBtn = (Button) findViewById(R.id.backBtn);
	    
        startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Clicks while a task runs are ignored.
				if(!start) {
		            try {

		            	// controllo numero download
						if(ResultList.canDownload(registeredUser, sessionUser.get("email"))) {
						    /* beginning of second aSync task */   
						    new DownloadFileAsync().execute(params);
						    /* end of second aSync task */
						    
						    startBtn.setVisibility(View.GONE);
						    pauseBtn.setVisibility(View.VISIBLE);
							backBtn.setVisibility(View.GONE);							
						} else {
                            String message = getResources().getString(
                            		getResources().getIdentifier("max_downloadable_books_exceeded", 
                            											 "string", getPackageName())
                            		);
                            Toast.makeText(LibroSchedaDownloadActivity.this, message,
         	    				   Toast.LENGTH_LONG).show();
                            Log.i("startBtn.setOnClickListener", "il libro non può essere scaricato, massimo di 10 libri mensili raggiunto");
						}
					} catch (Exception e) {
		           		// Any exception here deletes the partial file, so a later attempt starts
		           		// from zero, and leaves only the back button.
		           		if(file!=null)
		           			file.delete();
		            	startBtn.setVisibility(View.GONE);
					    pauseBtn.setVisibility(View.GONE);
						backBtn.setVisibility(View.VISIBLE);    
		            }
				}
			}
	    });
        
        //click on pause button
	    pauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    try {

			    	// Pause acts only while a task runs; clearing start first lets the worker's
			    	// catch block tell this stop apart from a real failure.
			    	if(start) {
			    		start = false;
				    	startInitialize = false;

					    // Closing the stream makes the worker's next write throw an IOException,
					    // which ends the task but keeps the partial file for a resume.
					    if(output != null)
					    	output.close();

					    pauseBtn.setVisibility(View.GONE);
					    startBtn.setVisibility(View.VISIBLE);
						backBtn.setVisibility(View.GONE);		
			    	}
				} catch (IOException e) {
		           	// If closing fails, the partial file is deleted and only back remains.
		           	if(file!=null)
		           		file.delete();
		           	
		            startBtn.setVisibility(View.GONE);
				    pauseBtn.setVisibility(View.GONE);
					backBtn.setVisibility(View.VISIBLE);    
		        }
		      }
	    });

	    // Added before the click below so the URL is in params when the first task starts.
	    params.add(newUrl);
	    // the first start goes through the monthly limit, as a resume does
	    startBtn.performClick();
    }
 	
	// go back method
	public void goBack(View v){
		// Finishes this screen; it takes a View so it can serve as a click handler.
		Log.d("clickDebug", "goBack");
		finish();
	}
    
	// go home action
	public void goToHome(View v) {
        if(Config.getApplicationMode(this))
        	Log.d("clickDebug", "goHome");
		// Goes to DownloadArchivioActivity, bringing an existing instance to the front rather than
		// stacking a new one, then finishes this screen.
		Intent intent = new Intent();
		intent.setClass(this, DownloadArchivioActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	// stop action
	public void doFerma(View v) {
		if(Config.getApplicationMode(this))
			Log.d("clickDebug", "goHome");
		// Opens the completion screen without the sezioneLibera extra that a finished download
		// passes.
		Intent intent = new Intent();
		intent.setClass(this, LibroSchedaDownloadOkActivity.class);
		startActivity(intent);
		finish();
		
	}
	
    // analytics hooks
	@Override
	public void onStart() {
		super.onStart();
		// Analytics runs under the same condition as crash reporting, and onStop mirrors it so
		// each tracked start has a matching stop.
		if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled()) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (!Config.getApplicationMode(this) && Config.getAnalyticsEnabled()) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}  	
	
    /**
     * One download attempt: probes the size, checks space, starts or resumes the transfer into
     * file, and reports percentages. It returns null on success, on pause or for an already
     * complete file, and a message (empty when one was already shown) on failure.
     */
    class DownloadFileAsync extends AsyncTask<List<String>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            Log.d("ANDRO_ASYNC", "go download task");
           	
        }

        @Override
        protected String doInBackground(List<String>... aurl) {
            int count;
            InputStream input = null;
            OutputStream outputStream = null;
            
	        try {
	        	// Set on the worker thread so pause and the catch block below can tell that the
	        	// task is running.
	        	start = true;
	        	
	        	Log.d("definitive url", url.toString());
	            
	            if(Config.getApplicationMode(LibroSchedaDownloadActivity.this)) {
	            	Log.i("URL new url", url.toString());
	            }
	            // A first connection only reads the content length and is closed; the transfer
	            // uses a second one so a Range header can still be added before connecting.
	            URLConnection conexionTmp = url.openConnection();

	            //calc total lenght of file
	            lenghtOfFile = conexionTmp.getContentLength();
	            ((HttpURLConnection) conexionTmp).disconnect();
				
			    if(Config.getApplicationMode(LibroSchedaDownloadActivity.this))
			    	Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
			    
	            URLConnection conexion = url.openConnection();
	            
	            // Bytes already on disk; 0 when the file does not exist yet.
	            fileDownloaded = file.length();

	            Log.d("initiliazeDownload", "spazio disponibile: "+String.valueOf((lenghtOfFile*2)) + " >= " + String.valueOf(CommonFunctions.getPathDirectorySize()));
	            
	            // The download stops when twice the reported length is equal to or larger than
	            // CommonFunctions.getPathDirectorySize(); for a 50,000,000 byte book that value
	            // must exceed 100,000,000.
	            if ((lenghtOfFile*2) >= CommonFunctions.getPathDirectorySize()) {
	                
	            	// show Toast
	            	runOnUiThread(new Runnable() 
                    {
                        public void run() 
                        {
                        	String message = getResources().getString(
                            		getResources().getIdentifier("no_enough_space", 
                            											 "string", getPackageName())
                            		);
                            Toast.makeText(LibroSchedaDownloadActivity.this, message,
         	    				   Toast.LENGTH_SHORT).show();	
                        }
                    });
	            	
	            	// The file is removed and the thrown exception lands in the catch below, which
	            	// returns an empty string so no second message appears.
	            	if(file!= null)
	            		file.delete();
	            	
	            	String message = getResources().getString(
                    		getResources().getIdentifier("no_enough_space", 
                    											 "string", getPackageName())
                    		);
	            	throw new Exception(message);
	            }
	            
            	Log.i("fileDownloaded", file.getAbsolutePath());
	            
	            if(Config.getApplicationMode(LibroSchedaDownloadActivity.this))
	            	System.out.println("downloaded: "+fileDownloaded+" - file: "+file.length() + " - file: "+file.length());
	            
				// Resume case: with 400,000 of 1,000,000 bytes on disk the request asks for
				// "bytes=400000-" and the reply is appended after the bytes already there.
				if (fileDownloaded > 0 && file.exists() && fileDownloaded < lenghtOfFile) {
					conexion.setRequestProperty("Range", "bytes=" + (fileDownloaded) + "-");
					conexion.connect();
				}
				else if (fileDownloaded == lenghtOfFile) {
					// A file already at full length is not fetched again; null lets onPostExecute
					// finish it as a completed download.
					return null;
				}
	            else {
	            	// Otherwise, a first download with no file yet included, the whole body is
	            	// requested.
	            	conexion.connect();
	            }

	            // download the file
	            input = new BufferedInputStream(conexion.getInputStream());
	            
	            // A fresh download truncates the file; a resume appends so the ranged bytes follow
	            // the existing ones.
	            if (fileDownloaded == 0)
	            	output = new FileOutputStream(file);
	            else
	            	output = new FileOutputStream(file, true);

	            // finally closes this wrapper, and closing it closes output as well.
	            outputStream = new BufferedOutputStream(output);

	            byte data[] = new byte[1024];

	            // Loops until the body ends or pause closes output, which makes write throw.
	            while ((count = input.read(data)) != -1) {
	                
	                // publishing the progress....
	                publishProgress(""+(fileDownloaded*100)/lenghtOfFile);
	                output.write(data, 0, count);
	                
	                // The running byte count is what onProgressUpdate and onPostExecute read.
	                fileDownloaded += count;
	                
	            }
	            
	            output.flush();
	            output.close();
	            input.close();
	    		
	            if(Config.getApplicationMode(LibroSchedaDownloadActivity.this))
	            	Log.d("file lenght", String.valueOf(lenghtOfFile));
	            
	        } catch (Exception e) {
	            System.out.println(file.toString()+": Error on downloading");
	            // a pause closes the stream after clearing start; any other failure is told here,
	            // but the space check has shown its own message
	            if (start) {
	            	start = false;
	            	// An IOException gives the general connection message; any other exception,
	            	// the space check's included, gives "", which onPostExecute treats as a
	            	// failure without a toast.
	            	return e instanceof IOException ? getResources().getString(R.string.connection_general_error) : "";
	            }
	        } finally {
	        	// Closes what was opened on every path, including the early return for a complete
	        	// file, where both are still null.
	        	try {
	        		if (input != null)
	        			input.close();
	        		if (outputStream != null)
	        			outputStream.close();
	        	} catch (IOException e) {
	        		Log.e("DownloadFileAsync", String.valueOf(e.getMessage()));
	        	}
	        }
            return null;
        }
        

        @Override
        protected void onProgressUpdate(String... progress) {
            startInitialize = false;
            // The percentage string sets the bar; sizes are shown in units of 1000 bytes, so
            // 1,024,000 bytes reads "1024 kb".
            progressBar.setProgress(Integer.parseInt(progress[0]));
            filesizeLibro.setText((fileDownloaded/1000)+" kb / "+(lenghtOfFile/1000)+" kb");
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
            	// the download failed: it can be started again
            	if (!result.isEmpty())
            		Toast.makeText(LibroSchedaDownloadActivity.this, result, Toast.LENGTH_LONG).show();
            	// Only start and back remain, so the user can retry, which resumes from the bytes
            	// on disk, or leave.
            	pauseBtn.setVisibility(View.GONE);
            	startBtn.setVisibility(View.VISIBLE);
            	backBtn.setVisibility(View.VISIBLE);
            } else if (fileDownloaded == lenghtOfFile) {
            	// Reached only when the byte count equals the reported length; a paused task also
            	// returns null but falls short of it, so nothing changes and the pause handler's
            	// buttons stay.
            	pauseBtn.setVisibility(View.INVISIBLE);
            	
                if(Config.getApplicationMode(LibroSchedaDownloadActivity.this))
                	Log.d("onPostExecute", "download complete");
        		
		        	// salva l'avvenuto download
		        	try {
		        		// Uses the activity's bundle field with the book extras, since the local
		        		// bundle below is declared later; a failure to record is only logged and
		        		// the success screen still opens.
		        		ResultList.saveDownloadedList(ResultList.getPlistParams(bundle, sessionUser.get("email")), fileName);
					} catch (Exception e) {
						Log.e("ResultList.saveDownloadedList", String.valueOf(e.getMessage()));
					}
		        	
		        	Intent intent = new Intent();
		        	Bundle bundle = new Bundle();
		        	// The completion screen is told sezioneLibera is false.
		        	bundle.putBoolean ("sezioneLibera", false);
		        	intent.putExtras(bundle);
	                intent.setClass(LibroSchedaDownloadActivity.this, LibroSchedaDownloadOkActivity.class);
	                startActivity(intent);
	                finish();
            }
        }
    }     

}
