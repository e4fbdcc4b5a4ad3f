/*
 * Holds one book's listing fields and, through static helpers, manages the books kept on the
 * device: a JSON record per downloaded book, a bookmarks JSON per book, the unzipped mp3 folder
 * with its txt marker, and a per-user plist fetched from and posted to a server.
 * saveDownloadedList writes the record that canDownload later counts and
 * getFilterFromDownloadedList later lists, and getPlistParams builds the array saveDownloadedList
 * expects. Listing a book passes through checkUnzipFolder, which can call deleteLibro to remove
 * every file kept under that book's codice. Downloads run in DownloadTask, an AsyncTask that
 * streams a URL to a local path.
 */
package it.evtevik.classes;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crittercism.app.Crittercism;

import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;
import it.evtevik.library.UnzipUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ResultList {
	/**
	 * Base of both the per-user plist URL (base + username + ".plist") and the upload endpoint
	 * (base + UPLOAD_PLIST_URL).
	 */
	private static final String DOMAIN_PLIST_URL = "http://lnx.audiobook-library.example/utenti/";
	private static final String UPLOAD_PLIST_URL = "upload.php";
	/**
	 * Listing fields of one book; getFilterFromDownloadedList sets only titolo, autore, lingua,
	 * materia and codice, so the others keep null or 0 in its results.
	 */
	private String titolo = null;
	private String sottotitolo = null;
	private String materia = null;
	private String autore = null;
	private String lingua = null;
	private String donatore = null;
	private String link = null;
	private String dimensione = null;
	private String sinossi = null;
	private int id = 0;
	/**
	 * Book code: the numeric part of its record file name, and also the key of its zip, unzipped
	 * folder and bookmark file.
	 */
	private int codice = 0;
	private String prezzo = null;
	private String acquistato = null;
	private String anno = null;
	private String mese = null;

	public int getId() {
		return id;
	}

	public int getCodice() {
		return codice;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getSottotitolo() {
		return sottotitolo;
	}	
	
	public String getAutore() {
		return autore;
	}
	
	public String getMateria() {
		return materia;
	}	

	public String getDonatore() {
		return donatore;
	}

	public String getLingua() {
		return lingua;
	}	
	
	public String getDimensione() {
		return dimensione;
	}	
	
	public String getSinossi() {
		return sinossi;
	}
	
	public String getLink() {
		return link;
	}	
	
	public String getPrezzo() {
		return prezzo;
	}
	
	public String getAcquistato() {
		return acquistato;
	}

	public String getAnno() {
		return anno;
	}

	public String getMese() {
		return mese;
	}


	public void setId(int id) {
		this.id = id;
	}

	public void setCodice(int codice) {
		this.codice = codice;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public void setSottotitolo(String sottotitolo) {
		this.sottotitolo = sottotitolo;
	}	
	
	public void setAutore(String autore) {
		this.autore = autore;
	}
	
	public void setMateria(String materia) {
		this.materia = materia;
	}	

	public void setDonatore(String donatore) {
		this.donatore = donatore;
	}

	public void setLingua(String lingua) {
		this.lingua = lingua;
	}	
	
	public void setDimensione(String dimensione) {
		this.dimensione = dimensione;
	}	
	
	public void setSinossi(String sinossi) {
		this.sinossi = sinossi;
	}
	
	public void setLink(String link) {
		this.link = link;
	}	
	
	public void setPrezzo(String prezzo) {
		this.prezzo = prezzo;
	}
	
	public void setAcquistato(String acquistato) {
		this.acquistato = acquistato;
	}

	public void setAnno(String anno) {
		this.anno = anno;
	}

	public void setMese(String mese) {
		this.mese = mese;
	}


	/**
	 * Writes a one-element JSON array to <json dir>/<code>.json, where code is fileName without
	 * ".zip" (e.g. "123.zip" gives 123.json). JsonData must hold seven entries in the order
	 * getPlistParams builds them: title, author, subject, language, free flag, registered_user,
	 * email. Failures are logged and reported, never thrown.
	 */
	@SuppressWarnings("unchecked")
    public static void saveDownloadedList(String [] JsonData, String fileName){
    	JSONArray list = new JSONArray(); 
    	String codice = fileName.replace(".zip", "");
    	
        try { 
        	JSONObject objData = new JSONObject(); 
        	objData.put("titolo", JsonData[0]);                
        	objData.put("autore", JsonData[1]);   
        	objData.put("materia", JsonData[2]);      
        	objData.put("lingua", JsonData[3]);    
        	objData.put("gratis", JsonData[4]);   
        	Calendar now = Calendar.getInstance();
        	String currentYear = ""+now.get(Calendar.YEAR);
        	// Month is stored 1-based and unpadded (March is "3"), the form canDownload compares
        	// against as a string, so both sides must keep this format.
        	String currentMonth = ""+(now.get(Calendar.MONTH) + 1);
        	objData.put("registered_user", JsonData[5]);      
        	objData.put("email", JsonData[6]);            
        	objData.put("month", currentMonth);      
        	objData.put("year", currentYear);          
           
        	list.add(objData);   
              
            // The false argument truncates the file, so a second download of the same code
            // overwrites its record rather than appending.
            FileWriter file = new FileWriter(CommonFunctions.getCilpDirectoryJson()+codice+".json",false); 
              
            file.write(list.toJSONString()); 
            file.flush(); 
            file.close(); 
            
            Log.d("saveDownloadedList JSON writed", CommonFunctions.getCilpDirectoryJson()+codice+".json");
            Log.d("saveDownloadedList JSON data writed", objData.toString());
              
        } 
        catch(IOException e){ 
        	Log.e("ResultList IOException", e.getMessage());
        	Crittercism.logHandledException(e);
        }
        catch(Exception e){ 
        	Log.e("ResultList Exception", e.getMessage());
        	Crittercism.logHandledException(e);
        }

    	Log.d("file name", CommonFunctions.getCilpDirectoryJson()+codice+".json");
    }

    /**
     * Fetches the user's plist, then, unless the book is reported as already purchased, posts the
     * local plist file as multipart form data to the upload endpoint. Only a failure of the fetch
     * step is rethrown, as a generic "Network error"; upload failures are just logged.
     */
    @SuppressWarnings("unused")
    public static void uploadPlist(Bundle selectedLibro, String username) throws Exception {
		String fileplist = null;
		// download server file
		try {
			// downloadPlist starts an AsyncTask and returns the path at once, so the file may
			// still be downloading when the steps below read it.
			fileplist = downloadPlist(username);
		} catch (Exception e) {
			Log.e("uploadPlist", "Network error: " + e.getMessage());
			throw new Exception("Network error");
		}
		
		// check  if book is already purchases
		boolean isAlreadyPurchased = false;
		if(isAlreadyPurchased(fileplist, selectedLibro.getString("codice"))){
			isAlreadyPurchased = true;
			Log.d("uploadPlist", "book already bought / donwloaded");
		}
		
		if(!isAlreadyPurchased){
			String url = DOMAIN_PLIST_URL+UPLOAD_PLIST_URL;
			
			File filetosend = new File(fileplist);
			try {
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost post = new HttpPost(url);
			    post.setHeader("Content-Type", "multipart/form-data");
			    post.addHeader("Cache-Control", "no-cache");
			    
			    HttpContext localContext = new BasicHttpContext();
			    		    
			    FileBody fileBody = new FileBody(filetosend); 
			    // Three parts: a "name" text part with value userfile, a "filename" text part
			    // carrying the local path, and a "boundary" part carrying the file itself.
			    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	            FormBodyPart bodyPart1 = new FormBodyPart("name", new StringBody("userfile"));
	            FormBodyPart bodyPart2 = new FormBodyPart("filename", new StringBody(fileplist));
	            FormBodyPart bodyPart3 = new FormBodyPart("boundary", new FileBody(filetosend));
	            reqEntity.addPart(bodyPart1);
	            reqEntity.addPart(bodyPart2);
	            reqEntity.addPart(bodyPart3);
	            post.setEntity(reqEntity);
	            HttpResponse responsePOST = httpclient.execute(post, localContext);
	            
	            // The response body is only logged; whatever status comes back, the upload is
	            // logged as succeeded.
	            HttpEntity resEntity = responsePOST.getEntity();
	            String response_str = EntityUtils.toString(resEntity);
	            Log.d("uploadPlist response", response_str);
	            Log.d("uploadPlist", "succeded upload new plist file");
		    }
			catch (Exception e) {
				Log.d("uploadPlist", "Error on upload book on plist file");
			}    
			
			Log.d("uploadPlist", "downloadPlist success");
		}
    }
    
    /**
     * Starts DownloadTask to copy <base><username>.plist into the plist directory and returns the
     * local path without waiting; completion or failure shows up only in the task's log output.
     */
    public static String downloadPlist(String username) {
        String fileUrl = getPlistUrl(username);
        String fileName = getPlistFile(username);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(fileUrl, fileName);
        Log.d("uploadPlist", "downloadPlist success");
        return fileName;
    }
    
    /**
     * Same as downloadPlist, dropping the returned path.
     */
    public static void restoresPurchases(String username) {
        downloadPlist(username);
    }
    
    /**
     * Looks only at the local plist built from username; no network call is made, so the answer
     * reflects the last completed download.
     */
    public static boolean isAlreadyPurchased(String codice, String username){
    	String fileplist = getPlistFile(username);
    	return ResultListParser.isContainsInPlist(codice, fileplist);    	 	
    }
    
    /**
     * e.g. user "u1" gives <plist dir>u1.plist; the directory string is concatenated directly, so
     * it is expected to end with a separator.
     */
    private static String getPlistFile(String username){
    	String plistdirectory = CommonFunctions.getCilpDirectoryPlist();
    	return (plistdirectory+username+".plist");
    }
    
    private static String getPlistUrl(String username){
    	return (DOMAIN_PLIST_URL+username+".plist");
    }
    
    /**
     * Only registered users (registered_user == 1) are limited: every record in the JSON directory
     * stamped with the current year counts toward a yearly total, and those also stamped with the
     * current month toward a monthly total. Download is refused once the month count reaches 10 or
     * the year count 80; e.g. 9 this month and 79 this year still returns true. Any other
     * registered_user value returns true without reading files.
     */
    public static boolean canDownload(int registered_user, String username){
    	
        // get date
    	Calendar now = Calendar.getInstance();
    	final String currentYear = ""+now.get(Calendar.YEAR);
    	final String currentMonth = ""+(now.get(Calendar.MONTH) + 1);
    	int downloadedMonth = 0;
    	int downloadedYear = 0;
    	
    	if(registered_user == 1){
            String cilpDirectoryJson = CommonFunctions.getCilpDirectoryJson();
    		File folder = new File(cilpDirectoryJson);
    		String extension = "json";
    		List<File> inFiles = getListFiles(folder, extension);

    		for (File file : inFiles) {
    			org.json.JSONArray arrayObj = null;
    			try {
    				// If a file cannot be parsed, arrayObj stays null and the loop below fails
    				// into its catch, so that file adds nothing to either count.
    				arrayObj = CommonFunctions.readJSONArray(CommonFunctions.getStringFromFile(file));
    			} catch (Exception e) {
    				Log.e("ResultList canDownload readJSONObject", e.getMessage());
    		    	Crittercism.logHandledException(e);
    			}
    			try {
    	    		// filter for data
    				for (int i = 0; i < arrayObj.length(); i++) {
    					org.json.JSONObject obj = arrayObj.getJSONObject(i);
    					// The year is checked first, so every record counted for the month is also
    					// counted for the year.
    					if( obj.getString("year").equals(currentYear) ){
    						if( obj.getString("month").equals(currentMonth) ){
    							downloadedMonth++;
    						}
    						downloadedYear++;
    					}
    				}
    			} catch (Exception e) {
    				Log.e("ResultList canDownload readJSONObject loop", e.getMessage());
    		    	Crittercism.logHandledException(e);
    			}
    		}
    	}


    	if(registered_user == 1 && (downloadedMonth >= 10 || downloadedYear >= 80)){
    		return false;
    	}
    	else {
    		return true;
    	}	
    }

    /**
     * Builds the seven-entry array saveDownloadedList reads: the free flag is always "0" and
     * username goes in the email slot.
     */
    public static String[] getPlistParams(Bundle selectedLibro, String username){
    	return new String[] { selectedLibro.getString("titolo"), selectedLibro.getString("autore"), selectedLibro.getString("materia"), selectedLibro.getString("lingua"), "0", String.valueOf(selectedLibro.getInt("registered_user")), username};  // email = utente
    }
    
    /**
     * Returns the "length" stored for filename in the book's bookmark file, or -1 when the file or
     * a matching entry is missing. When several entries share the filename the last one wins, and
     * since saveBookmark appends, that is the most recently saved; e.g. entries a.mp3/100 then
     * a.mp3/250 give 250.
     */
    public static int getBookmark(int codiceLibro, String filename){
    	int lenght = -1;
    	
    	try{
	    	ArrayList<Map<String, String>> arrayBookmarks = ResultList.getBookmarks(codiceLibro);
	    	if(arrayBookmarks != null){
		    	for (Map<String, String> book : arrayBookmarks ){
		    		if(book.get("filename").equals(filename)){
		    			lenght = Integer.parseInt(book.get("length"));
		    		}
		    	}
	    	}
    	}
    	catch(Exception e){
    		Log.e("ResultList getBookmark", e.getMessage());
    	}
    	
    	return lenght;
    }
    
    /**
     * Reads the bookmark file into maps holding only filename and length; position is not read.
     * Returns null when the file does not exist or cannot be parsed, and the entries read so far
     * when an entry fails inside the loop, so callers must check for null.
     */
    public static ArrayList<Map<String, String>> getBookmarks(int codiceLibro){
    	File bookmarkfile =  getBookmarksFile(codiceLibro);
    	ArrayList<Map<String, String>> listBook = null;
    	
    	try{
	    	if(bookmarkfile.exists()){
				org.json.JSONArray arrayObj = CommonFunctions.readJSONArray(CommonFunctions.getStringFromFile(bookmarkfile));		
				listBook = new ArrayList<Map<String, String>>(arrayObj.length());
				for (int i = 0; i < arrayObj.length(); i++) {
					org.json.JSONObject obj = arrayObj.getJSONObject(i);
					Map<String, String> book = new HashMap<String, String>();
		            book.put("filename", obj.getString("filename"));
		            book.put("length", obj.getString("length"));
		            listBook.add(book);
				}
	    	}
    	}
    	catch(Exception e){
    		Log.e("ResultList getBookmarks", e.getMessage());
    	}
    	
    	return listBook;
    }

    public static File getBookmarksFile(int codiceLibro){
    	return new File(CommonFunctions.getCilpDirectoryBookmarks()+String.valueOf(codiceLibro)+".json");
    }
    
    /**
     * Appends a {filename, position, length} entry taken from bookmarkData[0..2] to the book's
     * bookmark array and rewrites the file. Existing entries for the same filename are kept, so
     * repeated saves stack up and getBookmark reads the last one. A missing or unreadable file
     * starts a fresh array.
     */
    @SuppressWarnings("unchecked")
	public static void saveBookmark(String [] bookmarkData, int codiceLibro){
    	String absolutefile = CommonFunctions.getCilpDirectoryBookmarks()+codiceLibro+".json";
    	File bookmarkfile = new File(absolutefile);
    	org.json.JSONArray arrayObj = null;
    	org.json.JSONArray list = new org.json.JSONArray(); 

    	if(bookmarkfile.exists()){
	    	try {
				arrayObj = CommonFunctions.readJSONArray(CommonFunctions.getStringFromFile(bookmarkfile));
			} catch (Exception e) {
				Log.e("ResultList deleteBookmark readJSONObject", e.getMessage());
		    	Crittercism.logHandledException(e);
			}
    	}
    	
    	try { 
			if(bookmarkfile.exists() && arrayObj != null){
				for (int i = 0; i < arrayObj.length(); i++) {
					org.json.JSONObject obj = arrayObj.getJSONObject(i);
					list.put(obj);
				}
			}
        	org.json.JSONObject objData = new org.json.JSONObject(); 
        	objData.put("filename", bookmarkData[0]);      
        	objData.put("position", bookmarkData[1]);   
        	objData.put("length", bookmarkData[2]); 
        	
        	list.put(objData);  

            FileWriter file = new FileWriter(absolutefile,false);              
            file.write(list.toString()); 
            file.flush(); 
            file.close(); 

        } 
        catch(IOException e){ 
        	Log.e("ResultList IOException", e.getMessage());
        	Crittercism.logHandledException(e);
        }
        catch(Exception e){ 
        	Log.e("ResultList Exception", e.getMessage());
        	Crittercism.logHandledException(e);
        }

    	Log.d("file name", CommonFunctions.getCilpDirectoryBookmarks()+codiceLibro+".json");
    }
    
    /**
     * Rewrites the bookmark file without any entry whose filename equals bookmarkData[0]; no other
     * index is read. If the file could not be read, nothing is written back.
     */
    @SuppressWarnings("unchecked")
	public static void deleteBookmark(String [] bookmarkData, int codiceLibro){
    	String absolutefile = CommonFunctions.getCilpDirectoryBookmarks()+codiceLibro+".json";
    	File bookmarkfile =  new File(absolutefile);
    	org.json.JSONArray arrayObj = null;
    	org.json.JSONArray list = new org.json.JSONArray(); 
    	
    	try {
			arrayObj = CommonFunctions.readJSONArray(CommonFunctions.getStringFromFile(bookmarkfile));
		} catch (Exception e) {
			Log.e("ResultList deleteBookmark readJSONObject", e.getMessage());
	    	Crittercism.logHandledException(e);
		}
    	
    	try { 
			for (int i = 0; i < arrayObj.length(); i++) {
				org.json.JSONObject obj = arrayObj.getJSONObject(i);
				if(!obj.getString("filename").equals(bookmarkData[0])){
					list.put(obj);
				}
			}

            FileWriter file = new FileWriter(absolutefile,false);              
            file.write(list.toString()); 
            file.flush(); 
            file.close(); 

        } 
        catch(IOException e){ 
        	Log.e("ResultList IOException", e.getMessage());
        	Crittercism.logHandledException(e);
        }
        catch(Exception e){ 
        	Log.e("ResultList Exception", e.getMessage());
        	Crittercism.logHandledException(e);
        }

    	Log.d("file name recreate", CommonFunctions.getCilpDirectoryBookmarks()+codiceLibro+".json");
    }
    
    /**
     * Scans every record file in the JSON directory and returns books whose filterBy field
     * contains filterByValue as a substring. Books are returned only when unzipped is true and
     * checkUnzipFolder passes for their code. With fullList false, one book per distinct value of
     * the filtered field is kept, e.g. two books by one author with filterBy "autore" yield only
     * the first found; with fullList true every match is kept.
     */
    public static ArrayList<ResultList> getFilterFromDownloadedList(String filterBy, String filterByValue, boolean fullList, boolean unzipped){
        String cilpDirectoryJson = CommonFunctions.getCilpDirectoryJson();
		File folder = new File(cilpDirectoryJson);
		String extension = "json";
		List<File> inFiles = getListFiles(folder, extension);
		ArrayList<String> itemStringArray = new ArrayList<String>();
		ArrayList<ResultList> resultList =  new ArrayList<ResultList>();

		for (File file : inFiles) {
			Log.d("getFilterFromDownloadedList file", file.toString());
			org.json.JSONArray arrayObj = null;
			try {
				arrayObj = CommonFunctions.readJSONArray(CommonFunctions.getStringFromFile(file));
			} catch (Exception e) {
				Log.e("ResultList FilterFromDownloadedList readJSONObject", String.valueOf(e.getMessage()));
		    	Crittercism.logHandledException(e);
		    	continue; // a record that can't be read lists nothing
			}
			try {
				for (int i = 0; i < arrayObj.length(); i++) {
					org.json.JSONObject obj = arrayObj.getJSONObject(i);
					ResultList result = new ResultList();       
					Log.i("obj archivio obj", obj.toString() );
					// filterBy must be a key present in the record; a missing key throws
					// JSONException, which ends processing of the rest of that file.
					if ( obj.getString(filterBy).contains(filterByValue) && !filterByValue.equals(null) || filterByValue.equals(null)) {
						result.setTitolo( obj.getString("titolo") );
						result.setAutore( obj.getString("autore") );                    
						result.setLingua( obj.getString("lingua") );
						result.setMateria( obj.getString("materia") );
						// The code comes from the record's file name, not its contents, e.g.
						// 123.json gives 123.
						result.setCodice( Integer.parseInt(file.getName().replace(".json", "").replace(".zip", "")) ); 


						// check if book exists unzipped in cilp/unzipped dir
						if(unzipped){
							try {
								// This call can delete a book's files as a side effect when its
								// folder fails the check.
								if(checkUnzipFolder(result.getCodice())){
									if (!fullList){
										if ( !itemStringArray.contains( result.getTitolo() ) && filterBy.equals("titolo") ){
											resultList.add(result);
											itemStringArray.add( result.getTitolo() );                                         
										}
										else if( !itemStringArray.contains( result.getAutore() ) && filterBy.equals("autore") ){
											resultList.add(result);
											itemStringArray.add( result.getAutore() );
										}
										else if( !itemStringArray.contains( result.getMateria() ) && filterBy.equals("materia") ){
											resultList.add(result);
											itemStringArray.add( result.getMateria() );
										}
										else if( !itemStringArray.contains( result.getLingua() ) && filterBy.equals("lingua") ){

											resultList.add(result);
											itemStringArray.add( result.getLingua() );
										}
									}
									else{   
										resultList.add(result);
										itemStringArray.add( result.getTitolo() );
									}
								}
							} 
							catch (Exception e) {
								Log.e("ResultList.getFilterFromDownloadedList checkUnzipFolder", e.getMessage());
							} 
						}
					}
				}
			} catch (JSONException e1) {
				Log.e("ResultList FilterFromDownloadedList contains", e1.getMessage());
		    	Crittercism.logHandledException(e1);
			}
		}
		return resultList;    	
    }
    
    /**
     * Validates a book's unzipped folder: if it exists but has no mp3 files, or has mp3 files but
     * no txt marker, deleteLibro removes everything kept for the code and false is returned. With
     * both present the zip is deleted. Returns true in that case and also when no unzipped folder
     * exists.
     */
    public static boolean checkUnzipFolder(int codice) throws Exception{    	
    	boolean exists = false;
    	boolean txtexists = false;
    	Log.d("ResultList checkUnzipFolder", "check codice "+codice);
    	if(ResultList.existsUnzippedFolderExistsFromCodice(codice)){ 
    		// getListCapitoli reads metadata from every mp3, so this check does one metadata pass
    		// per file and throws if any file fails.
    		ArrayList<ResultListCapitolo> listaCapitoliMp3 = ResultList.getListCapitoli(codice);
    		if( listaCapitoliMp3.size() == 0 ){
    			ResultList.deleteLibro(codice);
    			Log.d("ResultList checkUnzipFolder", "listaCapitoliMp3 size = 0 ");
    			return exists;
    		}
    		else{
    			exists = true;
    		}	
    		
    		// get marker file txt
    		File folder = new File(CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codice));
        	List<File> inFiles = ResultList.getListFiles(folder, "txt");
        	
        	if( inFiles.size() == 0 ){
    			ResultList.deleteLibro(codice);
    			Log.d("ResultList checkUnzipFolder", "marker txt doesn't exists ");
    			return txtexists;
    		}
    		else{
    			txtexists = true;
    		}	   	
        	
        	// mp3 and marker present: the zip is no longer needed
        	if(exists && txtexists){
        		UnzipUtility unzipper = new UnzipUtility();
                unzipper.deleteZip(ResultList.getZipFileFromCodice(codice));
        	}
    	}
    	
    	return true;
    }    

    /**
     * Lists regular files directly inside parentDir whose names end with "." + ext, skipping
     * subdirectories and a file named exactly "null." + ext; e.g. ext "json" keeps 12.json but not
     * 12.json.bak or null.json.
     */
    public static List<File> getListFiles(File parentDir, String ext) {
    	Log.d("obj parentDir", parentDir.getPath() );
    	Log.d("obj ext", ext);

		ArrayList<File> inFiles = new ArrayList<File>();		
		File[] files = parentDir.listFiles();


		 for (File file : files) {
		     if (!file.isDirectory()) {
		    	 Log.i("obj file", file.getName() );
			     if ( file.getName().endsWith("."+ext) && !file.getName().equals("null."+ext) ){
			         inFiles.add(file);
			     }		 
		     }
		 }
		 return inFiles;
    }
    
    /**
     * Builds chapters from each txt marker in the book folder. Rows 0 to 6 are a header, of which
     * only row 0 is used, as albumArtist. After that, a row with exactly two commas sets the
     * current file to the text before its first comma plus .mp3, a row starting "0, " turns the
     * pending map into a ResultListCapitolo, and any other row opens a new map titled with that
     * row. Every row after the header needs at least three characters for the prefix test.
     */
    public static ArrayList<ResultListCapitolo> getListCapitoliFromMarker(int codice) throws Exception{   	 		
		// get marker file
		String absoluteUnzippedFolder = CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codice);
		File folder = new File(absoluteUnzippedFolder);
    	List<File> inFiles = getListFiles(folder, "txt");
    	
    	ArrayList<ResultListCapitolo> capitoli = new ArrayList<ResultListCapitolo>();

    	for(File file : inFiles){    		
    		// read file line-by-line
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            
            try {
            	final int lineStart = 6;
                String line;
                int row = 0;
                
                Map<String, String> mapCapitolo = null;
                String filename = "";
                String albumArtist = "";
                while ((line = bufferedReader.readLine()) != null) {
                	          	
                	if( row <= lineStart ){
                		if(row == 0){
                			albumArtist = line;
               	 		} 		
                	}
                	else{
                		System.out.println(line.substring(0, 3));
                		// Tested before the comma count, so a closing row is never taken as a file
                		// row even when it has two commas.
                		if(line.substring(0, 3).equals("0, ")){
                			try{
                				ResultListCapitolo capitolo = new ResultListCapitolo(mapCapitolo);
                  				capitoli.add(capitolo);
                  				mapCapitolo = null;
                			}
                			catch (Exception e) {
                    			Log.d("ResultList.getListCapitoli - create capitolo", e.getMessage());
                    			throw new Exception(e.getMessage());
                          	}
                		}
                		else{
                			if(isCapitoliFilenameLine(line)){
                				filename = line.substring( 0, line.indexOf(",") );
                				filename = filename.concat(".mp3");
                			}
                			else{
								mapCapitolo = new HashMap<String, String>();
								mapCapitolo.put( "filename", filename);
								// Track numbers come from the row index, not a chapter counter: a
								// title on row 8 gets "9".
								mapCapitolo.put( "trackNumber", String.valueOf(row+1));
								mapCapitolo.put( "cdTrackNumber", String.valueOf(row+1) );
								mapCapitolo.put( "title", line );
								mapCapitolo.put( "albumArtist", albumArtist );
                			}
               	 		}
                	}
                	row++;
                }
            }
            catch (IOException e){
                // ignore
            } finally {
                // Runs after the swallowed IOException too; any other exception still propagates
                // once the reader is closed.
                bufferedReader.close();
            }          
                
    	}
		
    	Log.d("capitoli returned", String.valueOf(capitoli.size() ));
    	return capitoli;
    }
    
    /**
     * e.g. "intro,12,3" has two commas and is a file row; "Chapter One" has none and is a title
     * row.
     */
    private static boolean isCapitoliFilenameLine(String line) {
    	return CommonFunctions.countMatches(line, ",") == 2 ? true:false;
    }
    
    /**
     * Builds one chapter per mp3 in the book folder from its embedded metadata, in directory
     * listing order. Any failure, reading a file or building the chapter, is rethrown as a plain
     * Exception carrying only the message, which ends the whole list.
     */
    public static ArrayList<ResultListCapitolo> getListCapitoli(int codice) throws Exception{   	 
		// get Capitoli from unzipped folder
		String absoluteUnzippedFolder = CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codice);
		File folder = new File(absoluteUnzippedFolder);
		List<File> inFiles = getListFiles(folder, "mp3");
    	
    	ArrayList<ResultListCapitolo> capitoli = new ArrayList<ResultListCapitolo>();

    	for(File file : inFiles){    		
    		ResultListCapitolo capitolo = null;				   
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(file.getAbsolutePath());
	    	Map<String, String> mapCapitolo = new HashMap<String, String>();

    		 try{

    	         mapCapitolo.put( "filename", file.getName() );
    	         mapCapitolo.put( "title", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) );
    	         mapCapitolo.put( "albumArtist", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) );    
    	         mapCapitolo.put( "album", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) );    
    	         // trackNumber and cdTrackNumber both read the CD track number key, so they always
    	         // hold the same value.
    	         mapCapitolo.put( "trackNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) );    
    	         mapCapitolo.put( "cdTrackNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) );    
    	         mapCapitolo.put( "discNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER) );    
    	         mapCapitolo.put( "duration", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) );
    	         mmr.release();

	            try{
	            	capitolo = new ResultListCapitolo(mapCapitolo);
	          		capitoli.add(capitolo);
	            }
	    		catch (Exception e) {
	    			Log.d("ResultList.getListCapitoli - create capitolo", e.getMessage());
	    			throw new Exception(e.getMessage());
	          	}
            	
			} catch (Exception e) {
    			Log.d("ResultList.getListCapitoli - get data from mp3", e.getMessage());
    			throw new Exception(e.getMessage());
			}
    	}
    	return capitoli;
    }
    
    /**
     * Wraps the code in a temporary ResultList so both overloads share one deletion path.
     */
    public static void deleteLibro(int codiceLibro){
    	ResultList resulList = new ResultList();
    	resulList.setCodice(codiceLibro);
    	deleteLibro(resulList);
    }
    
    /**
     * Removes the four things kept per book code: the zip in the main directory, the unzipped
     * folder, the bookmark file and the download record. Because the record goes too, the book
     * drops out of canDownload's counts and of listings. The four deletes share one try, so an
     * exception in one skips those after it.
     */
    public static void deleteLibro(ResultList resulList){    	
    	Log.d("ResultList deleteLibro", "init delete libro");
    	String pathZip = CommonFunctions.getCilpDirectory()+String.valueOf(resulList.getCodice())+".zip";
    	String pathUnzip = CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(resulList.getCodice());
    	String pathBookmark = CommonFunctions.getCilpDirectoryBookmarks()+String.valueOf(resulList.getCodice())+".json";
    	String pathJson = CommonFunctions.getCilpDirectoryJson()+String.valueOf(resulList.getCodice())+".json";

    	File pathZipfile = new File(pathZip);
    	File pathUnzipfile = new File(pathUnzip);
    	File pathBookmarkfile = new File(pathBookmark);
    	File pathJsonfile = new File(pathJson);
    	
    	// delete file path
    	try {
    		CommonFunctions.deleteRecursive(pathZipfile);
    		CommonFunctions.deleteRecursive(pathUnzipfile);
    		CommonFunctions.deleteRecursive(pathBookmarkfile);
    		CommonFunctions.deleteRecursive(pathJsonfile);
    	} catch (Exception e) {
    		Log.e("CommonFunctions.deleteLibro", "error deleting file paths");
    		Crittercism.logHandledException(e);
    	}       	
    	
    }
    
    public static String getZipFileFromCodice(int codice) {
    	return CommonFunctions.getCilpDirectory()+String.valueOf(codice)+".zip";
    }

    public static String getUnzippedPathFromCodice(int codice) {
    	return CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codice);
    } 
    
    /**
     * True only for an existing directory; a plain file at that path gives false.
     */
    public static boolean existsUnzippedFolderExistsFromCodice(int codice) {
    	boolean exists = false;
       	String path = CommonFunctions.getCilpDirectoryUnzipped()+String.valueOf(codice);

       	File f = new File(path);

     	if (f.exists() && f.isDirectory()) {
     		exists = true;
     	}
    	
        return exists;
    } 
    
    
    /**
     * Downloads a URL to a file off the main thread; execute takes two strings, the URL and the
     * output path. doInBackground returns null on success or cancellation and a message otherwise,
     * and onPostExecute logs whichever it gets.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        /**
         * Kept in fields so onPostExecute can name the file in its log.
         */
        private String inputUrl;
        private String outputFile;
    	
        @Override
        protected String doInBackground(String... fileval) {

        	InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            inputUrl = fileval[0];
            outputFile = fileval[1];

            try {
        	
        		URL url = new URL(inputUrl);
        		connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                
                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                
                // download the file
                input = connection.getInputStream();
                // Opened only after the 200 check, so an error response never creates or truncates
                // the output file.
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // After a cancel AsyncTask calls onCancelled instead of onPostExecute, so
                        // this null does not reach the success log.
                        return null;
                    }
                    // Progress is total * 100 / fileLength in long arithmetic, e.g. 2048 of 8192
                    // bytes gives 25; with an unknown length of -1 no progress is published.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or a failed connection, becomes the
                // result string rather than escaping the task.
                return e.toString();
            } finally {
                // Close failures are ignored so the connection below is still disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is an error message; it is only logged, so callers learn of a
            // failure only from the log.
            if (result != null) {
            	try{
            		throw new Exception("Download error: "+result);
                } 
            	catch (Exception e) {
            		Log.e("CommonFunctions.DownloadTask", e.getMessage());
            	}
            }
            else{
            	Log.d("CommonFunctions.DownloadTask", "succeeded download of "+outputFile);
            }
        }
    }    	

}
