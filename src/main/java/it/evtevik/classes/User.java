/*
 * Tracks which books one user has downloaded and answers filter queries over that list. setEmail
 * derives a plist URL and a local plist path from the address. setDownloaded then has
 * ResultListParser read the local file into the list, falling back to an empty list on any
 * exception. getCount and isDownloaded run filterResultList, which keeps the books whose values
 * match every filter given.
 */
package it.evtevik.classes;

import android.util.Log;

import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;

import java.util.ArrayList;
import java.util.HashMap;

public class User {
	
	private static final String prefixPlistUrl = "http://library.example/utenti/";
	private String email;
	private String plistPath;
	private String plistUrl;
	private ArrayList<ResultList> downloaded;

	public void setEmail(String email)
	{
		this.email = email;
		this.plistUrl = prefixPlistUrl + email + ".plist";
		this.plistPath = CommonFunctions.getCilpDirectory() + email + ".plist";
	}
	
	public void setDownloaded()
	{
		this.downloadPlist();
		
		ResultListParser resultListParser;
		resultListParser = new ResultListParser();			
		try {
			this.downloaded = resultListParser.retrieveUserDownload(this.plistPath);
		} catch (Exception e) {
			Log.d("User setDownloaded", "creating void user downloaded array");
			this.downloaded = new ArrayList<ResultList>();
		} 
		
	}

	private void downloadPlist()
	{
		
	}
	
	public ArrayList<ResultList> getDownloaded()
	{
		return this.downloaded;
	}
	
	public int getCount(HashMap filters)
	{
		int count = 0;
		// If setDownloaded was never called, the list is null, the loop throws, and the count
		// stays 0.
		try {
			count = filterResultList(filters).size();
		} catch (Exception e) {
			Log.e("User getCount", e.getMessage());
		}
		return count;
	}
	
	public boolean isDownloaded(HashMap filters)
	{
		boolean isDownloaded = false;
		// True only for exactly one match; two matching books give false.
		if(this.getCount(filters) == 1) isDownloaded = true;
		
		return isDownloaded;
	}

	
	private ArrayList<ResultList> filterResultList(HashMap filters)
	{
	
		ArrayList<ResultList> arrayTmp = new ArrayList<ResultList>();
		
		for ( ResultList libro : this.downloaded)
		{
			// A null filter map matches nothing, while an empty map matches every book.
			if(filters != null)
			{
				// every filter given must match
				boolean flag = true;
				
				if(filters.containsKey("codice")) 
				{
					// Values are compared as strings, so a book whose code is 42 matches the
					// filter value "42" but not "042".
					flag = flag && checkKeyValue(String.valueOf(libro.getCodice()), (String)filters.get("codice"));
				}
				
				if(filters.containsKey(ResultListParser.TAG_ANNO)) 
				{
					flag = flag && checkKeyValue(String.valueOf(libro.getAnno()), (String) filters.get(ResultListParser.TAG_ANNO));
				}
				
				if(filters.containsKey(ResultListParser.TAG_MESE))
				{
					flag = flag && checkKeyValue(String.valueOf(libro.getMese()), (String) filters.get(ResultListParser.TAG_MESE));
				}
				
				if(filters.containsKey(ResultListParser.TAG_ACQUISTATO))
				{
					flag = flag && checkKeyValue(String.valueOf(libro.getAcquistato()), (String) filters.get(ResultListParser.TAG_ACQUISTATO));
				}
				
				if(flag)
				{
					arrayTmp.add(libro);
				}
				
			}
			
		}

		return arrayTmp;
	}
	
	private boolean checkKeyValue(String valueCheck, String keyValue)
	{
		boolean isCorrect = false;
		if(valueCheck.equals(keyValue)) isCorrect = true;

		return isCorrect;
	}
	

}
