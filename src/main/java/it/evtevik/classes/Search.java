/*
 * Runs a catalogue search against a remote service and turns the reply into a list of ResultList
 * entries. The Bundle constructor copies credentials, language and the three search terms into
 * form parameters and hands them to GetConnection. It then reads the JSON object that connection
 * exposes, and a reply without a "data" array gives an empty list. getStatus and getError read
 * from that same connection, so they work only after the Bundle constructor has run.
 * parseDownloadsForFree fills the list from ResultListParser instead, and encode is a standalone
 * percent-encoder over UTF-8 bytes.
 */
package it.evtevik.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import it.evtevik.config.GetConnection;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.ResultListParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search {
		
	SharedPreferences settings ;
	private String functionWS = "search";
	protected String titolo = null;
	protected String autore = null;
	protected String materia = null;
	
	/**
	 * Null until the Bundle constructor or parseDownloadsForFree assigns it.
	 */
	protected ArrayList<ResultList> resultList = null; 
	
	private String[] lingua = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
	
	GetConnection connectWs;
	
	public Search()
	{
		
	}
	
	public Search(Context context, Bundle bndl) throws JSONException, HttpClientException, UnsupportedEncodingException
	{			
		String titolo , autore, materia;	
		// Every key read from the Bundle must be present, because toString is called on each value
		// and a missing key gives null.
		String lingua = bndl.get("lingua").toString();
		if(lingua.isEmpty() || lingua.equals(null))
		{
			// An empty language falls back to element 6 of the array, the string "8".
			lingua = this.lingua[6];
		}
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("function", functionWS));
		listParams.add(new BasicNameValuePair("data[credenziali][email]", bndl.get("email").toString()));
		listParams.add(new BasicNameValuePair("data[credenziali][password]", bndl.get("password").toString()));
		listParams.add(new BasicNameValuePair("data[credenziali][token]", bndl.get("token").toString()));
		listParams.add(new BasicNameValuePair("data[lingua]", lingua));
		
		titolo = bndl.get("titolo").toString();
		autore = bndl.get("autore").toString();
		materia = bndl.get("materia").toString();

		System.out.println("titolo "+titolo);
		System.out.println("autore "+autore);
		System.out.println("materia "+materia);
		
		
		listParams.add(new BasicNameValuePair("data[titolo]", titolo));
		listParams.add(new BasicNameValuePair("data[autore]", autore));
		listParams.add(new BasicNameValuePair("data[materia]", materia));
		
		connectWs = new GetConnection(listParams, context);
		try 
		{			
			if ( connectWs.getObj().has("data") ){				
								
				JSONArray data = connectWs.getObj().getJSONArray("data");					
				this.resultList = new ArrayList<ResultList>(data.length());	
				// Each element must carry all nine keys read below, because getString throws on a
				// missing one. The catch then turns that into a JSONException for the whole
				// search, and entries already built are discarded.
				for(int i = 0; i<data.length();i++){					
					JSONObject object = data.getJSONObject(i);					
					ResultList result = new ResultList();					
					result.setTitolo(object.getString("titolo")); // Title
					result.setAutore(object.getString("autore")); // Author
					result.setDonatore(object.getString("donatore")); // Donor
					result.setSottotitolo(object.getString("sottotitolo"));
					result.setLingua(object.getString("lingua"));
					result.setMateria(object.getString("materia"));
					result.setDimensione(object.getString("dimensione")); // Size
					result.setSinossi(object.getString("descrizione")); // Synopsis				
					result.setLink(object.getString("link"));
					this.resultList.add(result);
				}			
				 	
			}else{
				this.resultList = new ArrayList<ResultList>(0);
			}			
		} 
		catch (Exception e) {
			Log.e("Search", String.valueOf(e.getMessage()));
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}
	
	public void parseDownloadsForFree(Context context)
	{
		// Assigned first so the list is empty rather than null or stale if the parser throws.
		this.resultList = new ArrayList<ResultList>();

		try {
			ResultListParser resultListParser = new ResultListParser();
			this.resultList = resultListParser.getData(context, null);
			
		} catch (Exception e) {
			Log.e("_Search", e.getMessage());
		}
	}
	
	public ArrayList<ResultList> getResults()
	{
		return this.resultList;
	}
	
	public String getStatus()
	{
		return connectWs.getStatus();
	}
	
	public String getError()
	{
		return connectWs.getError();
	}
	
	/**
	 * Percent-encodes each byte of the UTF-8 form. A space (0x20) becomes "%20", and "é", whose
	 * bytes are 0xC3 0xA9, becomes "%C3%A9". Letters, digits and other ASCII outside the unsafe
	 * set pass through unchanged.
	 */
	public static String encode(String input) {
		StringBuilder resultStr = new StringBuilder();
		for (byte b : input.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xFF); // each byte of the UTF-8 form
			if (isUnsafe(ch)) {
				resultStr.append('%');
				// ch / 16 and ch % 16 split the byte into its high and low hex digits; for example
				// 0xA9 (169) gives 10 and 9, written "A9".
				resultStr.append(toHex(ch / 16));
				resultStr.append(toHex(ch % 16));
			} else {
				resultStr.append(ch);
			}
		}
		return resultStr.toString();
	}

	private static char toHex(int ch) {
		// Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F', so the escapes are upper case.
		return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
	}

	private static boolean isUnsafe(char ch) {
		// Every byte at or above 128, that is any byte of a multi-byte UTF-8 sequence, is escaped.
		if (ch >= 128)
			return true;
		return " %$&+,/:;=?@<>#%".indexOf(ch) >= 0;
	}
	
}
