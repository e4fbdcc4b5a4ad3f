package it.evtevik.config;

import android.content.Context;
import android.util.Log;

import it.evtevik.library.HttpClientException;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the library's web service: the pairs are posted form-encoded and the JSON reply is
 * kept.
 */
public class GetConnection {

	/**
	 * Base address of the web service: the system property cilp.server, else
	 * http://localhost:8080/.
	 */
	public static String ServerURL = System.getProperty("cilp.server", "http://localhost:8080/");

	/**
	 * The free catalogue, as plist XML.
	 */
	public static String FreeURL = ServerURL + "catalogo.plist";

	/**
	 * Every call posts to ServerURL + "ws", so ServerURL must end with a slash.
	 */
	private static final String WS = "ws";

	private JSONObject obj;

	public GetConnection(List<NameValuePair> listParams, Context context) throws HttpClientException, JSONException {
		String reply;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(ServerURL + WS);
			// UTF-8 keeps accented names and addresses intact on the way out.
			httpPost.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// UTF-8 is used when the reply declares no charset.
			reply = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			Log.e("GetConnection", String.valueOf(e.getMessage()));
			// Every I/O failure ends as the same "Connection error", and its detail only reaches
			// the log.
			throw new HttpClientException("Connection error");
		}
		// This is outside the try, so a reply that isn't JSON throws JSONException, whatever the
		// HTTP status.
		obj = new JSONObject(reply);
	}

	public JSONObject getObj() {
		return obj;
	}

	public String getStatus() {
		// The status is empty when the reply has none, so it then never equals "ok".
		return obj.optString("status");
	}

	public String getError() {
		return obj.optString("error");
	}
}
