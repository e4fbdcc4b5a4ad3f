/*
 * Turns property-list style XML into lists of ResultList entries, where the XML is either fetched
 * over HTTP or given directly as text. Each dict element is read by pairing its n-th key element
 * with its n-th string element and passing matching values to setters. The three-argument getData
 * does all the parsing and filtering. The other public entry points call it with preset filters,
 * the FreeURL address or a file's contents. Results collect in one static list that every getData
 * call replaces, so all calls share that field.
 */
package it.evtevik.library;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import it.evtevik.classes.ResultList;
import it.evtevik.config.GetConnection;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResultListParser {

	/**
	 * Set to a new empty list at the start of each three-argument getData call and returned from
	 * it, so a list already handed out is not altered by later calls, but all calls write through
	 * this one field.
	 */
	private static ArrayList<ResultList> resultList;
	/**
	 * TAG_ITEM names the element that holds one entry; the other names are matched against key
	 * texts inside it, with TAG_PREZZO matching the key tier.
	 */
	private static String TAG_ARRAY = "array";
	private static String TAG_ITEM = "dict";
	private static String TAG_TITOLO = "titolo";
	private static String TAG_LINK = "link";
	private static String TAG_AUTORE = "autore";
	private static String TAG_SOTTOTITOLO = "sottotitolo";
	public static final String TAG_CODICE = "codice";
	private static String TAG_LINGUA = "lingua";
	private static String TAG_DESCRIZIONE = "descrizione";
	private static String TAG_DIMENSIONE = "dimensione";
	private static String TAG_MATERIA = "materia";
	private static String TAG_PREZZO = "tier";
	
	/**
	 * Public key names for the acquistato, anno and mese fields.
	 */
	public static String TAG_ACQUISTATO = "acquistato";
	public static String TAG_ANNO = "anno";
	public static String TAG_MESE = "mese";
	
	

	/**
	 * Returns every dict entry in the file's text with no deduplication; any parsing problem
	 * surfaces as HttpClientException.
	 */
	public static ArrayList<ResultList> retrieveUserDownload(String localFile) throws HttpClientException, IOException {

		// The file's XML is parsed, and an empty filterBy keeps every item it holds.
		return getData("", null, CommonFunctions.getStringFromFile(new File(localFile)));

	}
	
	/**
	 * search if is contained in download 
	 * @param file .plist
	 * @param codice word to search
	 * @return true if it is contained
	 */
	public static boolean isContainsInPlist(String file, String codice){
		
		// The argument is parsed as XML text itself, not opened as a path; any failure, including
		// a null document from getDomElement, lands in the catch and yields false.
		try {
			ResultListParser parser = new ResultListParser();
			Document doc = parser.getDomElement(file);
			
			
			NodeList nl = doc.getElementsByTagName(TAG_ITEM);
			
			// looping through all dict nodes
			for (int i = 0; i < nl.getLength(); i++) {


				
					
					Element e = (Element) nl.item(i);

					// Keys and strings are paired by position among all descendants of the dict,
					// so the j-th key goes with the j-th string.
					for (int j = 0; j < (e.getElementsByTagName("key")).getLength(); j++) {

						// Pairs whose string is empty are skipped, so an empty codice never
						// matches.
						if (!e.getElementsByTagName("string").item(j).getTextContent().equals("")) {
							
							String key = e.getElementsByTagName("key").item(j).getTextContent();
							String value = e.getElementsByTagName("string").item(j).getTextContent();
							
							// Returns on the first dict whose codice key has this value, e.g.
							// codice 12 matches <key>codice</key><string>12</string>.
							if (key.equals(TAG_CODICE) &&
								value.equals(codice) )
								return true;
							
						}

					}

				
			}
			
		} catch (Exception e) {
			Log.e("ResultListParser - isBookInPlist : error on getting result list", e.getMessage());	
		}
		
		return false;
	}
	
	
	/**
	 * Download An XML from a given URL
	 * @param context
	 * @param tag filter to apply
	 * @return
	 * @throws HttpClientException
	 * @throws WifiClientException 
	 */
		
	public static ArrayList<ResultList> getData(Context context ,String tag) throws HttpClientException,WifiClientException {

		ArrayList<ResultList> result = null;

		try {
			

			// Reads FreeURL with no second filter; an HttpClientException is rethrown as a new one
			// that carries only the message.
			result = getData(tag, null,
					GetConnection.FreeURL);			

		} catch (HttpClientException e) {
			throw new HttpClientException(e.getMessage());
		}

		return result;

	}	
	
	
	/**
	 * Download An XML from a given URL
	 * @param context
	 * @param filterBy type field
	 * @param secondFilterBy type value
	 * @return
	 * @throws HttpClientException 
	 * @throws WifiClientException 
	 */
	public static ArrayList<ResultList> getData(Context context, String filterBy, String secondFilterBy) throws HttpClientException, WifiClientException{

		ArrayList<ResultList> result = null;
		
		try {
			
			// Same as the two-argument form but passes both filters, and rethrows the exception
			// unchanged.
			result = getData(filterBy, secondFilterBy, GetConnection.FreeURL);
			
		} catch (HttpClientException e) {
			throw e;
		}

		return result;

	}
	



	/**
	 * Download An XML from a given URL
	 * 
	 * @param filterBy
	 *            field type
	 * @param secondFilterBy
	 *            field type value
	 * @param completeUrl
	 *            given URL, or the XML itself
	 * @return the List of XML Items
	 * @throws HttpClientException 
	 */
	
	public static ArrayList<ResultList> getData(String filterBy, String secondFilterBy,
			String completeUrl) throws HttpClientException {

		Log.d("filterBy", filterBy);
		Log.d("secondFilterBy", String.valueOf(secondFilterBy));
		
		// Remembers the titles, authors, subjects or languages already taken, so a repeated value
		// is added only once per call.
		ArrayList<String> itemStringArray = new ArrayList<String>();
		resultList = new ArrayList<ResultList>();

		try {

			ResultListParser parser = new ResultListParser();
			
			String xml = completeUrl;
			
			// completeUrl serves two roles: a valid URL is downloaded, and anything else is parsed
			// directly as XML text.
			if (URLUtil.isValidUrl(completeUrl))
				xml = parser.getXmlFromUrl(completeUrl);

			
			Document doc = null;
			
			// xml is null only when the download failed.
			if (xml != null) {

				try {

					doc = parser.getDomElement(xml); // getting DOM element

				} catch (Exception e) {

					Log.e("ResultListParser - getDomElement", e.getMessage());
					throw new HttpClientException(e.getMessage());
				}

					// If getDomElement returned null, this call throws and the outer catch handles
					// it.
					NodeList nl = doc.getElementsByTagName(TAG_ITEM);

					// looping through all dict nodes
					for (int i = 0; i < nl.getLength(); i++) {

						// One entry per dict. Keys not listed below are ignored, and a non-numeric
						// codice throws NumberFormatException, which ends in the outer catch.
						ResultList result = new ResultList();

							
							Element e = (Element) nl.item(i);

							for (int j = 0; j < (e.getElementsByTagName("key")).getLength(); j++) {

								if (!e.getElementsByTagName("string").item(j).getTextContent().equals("")) {
									
									String key = e.getElementsByTagName("key").item(j).getTextContent();
									String value = e.getElementsByTagName("string").item(j).getTextContent();
									
									if (key.equals(TAG_TITOLO))
										result.setTitolo(value);									
									else if (key.equals(TAG_MATERIA))
										result.setMateria(value);
									else if (key.equals(TAG_AUTORE))
										result.setAutore(value);
									else if (key.equals(TAG_PREZZO))
										result.setPrezzo(value);
									else if (key.equals(TAG_LINK))
										result.setLink(value);
									else if (key.equals(TAG_SOTTOTITOLO))
										result.setSottotitolo(value);
									else if (key.equals(TAG_CODICE))
										result.setCodice(Integer.parseInt(value));
									else if (key.equals(TAG_LINGUA))
										result.setLingua(value);								
									else if (key.equals(TAG_DESCRIZIONE))
										result.setSinossi(value);
									else if (key.equals(TAG_DIMENSIONE))
										result.setDimensione(value);	
									else if (key.equals(TAG_ACQUISTATO))
										result.setAcquistato(value);	
									else if (key.equals(TAG_ANNO))
										result.setAnno(value);	
									else if (key.equals(TAG_MESE))
										result.setMese(value);	
									
								}

							}
						

						// Picking right results
						if (filterBy.equals("gratis")
								&& result.getPrezzo().equals("0")
								&& !itemStringArray.contains(result.getTitolo())) {
							// For gratis, an entry is added only if its tier is exactly 0, and
							// only once per title. Two tier-0 dicts titled A give one entry; a
							// tier-1 dict falls to the gratis continue below.
							resultList.add(result);
							itemStringArray.add(result.getTitolo());
							
						} else if(filterBy==null)
							continue;
						else if (filterBy.isEmpty())
							resultList.add(result);
						else if (filterBy.equals("gratis"))
							continue;
						else if (!itemStringArray.contains(result.getTitolo())
								&& filterBy.equals(ResultListParser.TAG_TITOLO)) {
							// inserting record only if
							// the item list doesn't
							// contains titolo

							resultList.add(result);
							// One entry per distinct title.
							Log.d("TAG_ITEM", result.getTitolo());
							itemStringArray.add(result.getTitolo());
						} else if (!itemStringArray.contains(result
								.getAutore())
								&& filterBy.equals(ResultListParser.TAG_AUTORE)) {
							// inserting record only if
							// the item list doesn't
							// contains autore

							// If the third paramater exists (Autore)
							if (secondFilterBy.isEmpty()) {

								// An empty second filter keeps one entry per distinct author, e.g.
								// authors Rossi, Rossi, Bianchi give two entries.
								resultList.add(result);
								Log.d("TAG_ITEM", result.getAutore());
								itemStringArray.add(result.getAutore());
								
							} else if (result.getAutore().equals(
									secondFilterBy)) {

									// A named author adds each entry by that author and records
									// its title, e.g. Rossi over titles A and B adds both.
									resultList.add(result);
									Log.d("TAG_ITEM", result.getTitolo());	
									itemStringArray.add(result.getTitolo());
								
							}
						} else if (!itemStringArray.contains(result
								.getMateria())
								&& filterBy.equals(ResultListParser.TAG_MATERIA)) {
							// inserting record only if
							// the item list doesn't
							// contains materia

							// If the third paramater exists (Materia)
							if (secondFilterBy.length() == 0) {

								// Same rule as for autore, applied to materia.
								resultList.add(result);
								Log.d("TAG_ITEM", result.getMateria());
								itemStringArray.add(result.getMateria());
							} else if (result.getMateria().equals(
									secondFilterBy)) {

									resultList.add(result);
									Log.d("TAG_ITEM", result.getTitolo());							
									itemStringArray.add(result.getTitolo());
								
							}
						} else if (!itemStringArray.contains(result.getLingua())
								&& filterBy.equals(ResultListParser.TAG_LINGUA)) {

							// inserting record only if
							// the item list doesn't
							// contains lingua

							// If the third paramater exists (Lingua)

							if (secondFilterBy.equals("")) {

								// Same rule as for autore, applied to lingua.
								resultList.add(result);
								Log.d("TAG_ITEM", result.getLingua());
								itemStringArray.add(result.getLingua());

							} else if (result.getLingua().equals(
									secondFilterBy)) {

									resultList.add(result);
									Log.d("TAG_ITEM", result.getTitolo());
									itemStringArray.add(result.getTitolo());
				
							}
						} 
							
					}

			} else {
				// This exception is caught just below and replaced.
				Log.e("ResultListParser - getXmlFromUrl", "Connection error");
				throw new HttpClientException("Connection error");
			}

		} catch (Exception e) {
			// Every failure here, including the HttpClientExceptions thrown above, becomes one
			// HttpClientException with the fixed message Connection Error, and the original
			// exception is not kept.
			Log.e("ResultListParser - ArrayList : error on getting result list", "Connection Error");
			throw new HttpClientException("Connection Error" );
		}

		return resultList;
	}


	/**
	 * Only the first child is read. Its data is returned if it is character data (text, CDATA or
	 * comment); otherwise the result is an empty string.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;

			data = cd.getData();

		}
		return data;
	}
	/**
	 * Getting XML DOM element
	 * 
	 * @param XML
	 *            string
	 * */
	public Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// external entities are not resolved; parsers lacking these features keep their defaults
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Log.d("RSS_URL Error: ", String.valueOf(e.getMessage()));
		}
		dbf.setExpandEntityReferences(false);
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			// Read through a StringReader, so the argument must be XML text, not a path or URL.
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.d("RSS_URL Error: ", e.getMessage());
			// Setup and parse failures are logged and return null instead of throwing.
			return null;
		} catch (SAXException e) {
			Log.d("RSS_URL Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.d("RSS_URL Error: ", e.getMessage());
			return null;
		}
		// return DOM
		return doc;
	}

	/**
	 * Getting node value
	 * 
	 * @param element
	 * @return
	 */
	public final String getElementValue(Node elem) {
		// Scans the children in order and returns the value of the first text or CDATA one,
		// skipping element children before it. A null node, or one without such a child, gives an
		// empty string.
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE
							|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Download XML file by issuing HTTP get and put contents into String
	 * variable
	 * 
	 * @param url
	 * @return
	 */
	public String getXmlFromUrl(String url) {
		// Blocks until the whole body is read; a caught protocol or I/O error prints its stack
		// trace and leaves xml null.
		String xml = null;
		Log.d("ParserDebug", "getXmlFromUrl");
		try {
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// EntityUtils decodes using the charset the entity declares, falling back to
			// ISO-8859-1 when none is given.
			xml = EntityUtils.toString(httpEntity);
			httpClient.getConnectionManager().shutdown();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// return XML
		return xml;
	}

	/**
	 * Getting node value
	 * 
	 * @param Element
	 *            node
	 * @param key
	 * */
	public String getValue(Element item, String str) {
		// Uses the first descendant with this tag name; if there is none, item(0) is null and the
		// result is an empty string.
		NodeList n = item.getElementsByTagName(str);
		return this.getElementValue(n.item(0));
	}

}
