/*
 * Holds one registered user's web-service calls. The constructor checks the network, posts login
 * with the bundle's email and password, and reads token from the reply. changePassword posts a
 * second request and replaces connectWs, so getStatus, getError and getObj always describe the
 * latest call. Both calls throw WifiClientException before sending anything when no network is
 * connected.
 */
package it.evtevik.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import it.evtevik.config.GetConnection;
import it.evtevik.library.HttpClientException;
import it.evtevik.library.WifiClientException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered user: the constructor logs in with the bundle's email and password, and the token
 * of that login authorises the calls that follow.
 */
public class UserRegistered {

	private static final String FUNCTION_LOGIN = "login";
	private static final String FUNCTION_CHANGE_PASSWORD = "changePassword";

	private GetConnection connectWs;
	/**
	 * Null when the login reply has no token, as after wrong credentials.
	 */
	private String token;

	public UserRegistered(Context context, Bundle bndl) throws WifiClientException, HttpClientException, JSONException {
		checkNetwork(context);
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("function", FUNCTION_LOGIN));
		listParams.add(new BasicNameValuePair("data[credenziali][email]", bndl.getString("email")));
		listParams.add(new BasicNameValuePair("data[credenziali][password]", bndl.getString("password")));
		connectWs = new GetConnection(listParams, context);
		// optString with a null fallback returns null, not an empty string, when the reply lacks
		// "token".
		token = connectWs.getObj().optString("token", null);
	}

	/**
	 * Sends the bundle's nuova_password and conferma_password with the token; status and error
	 * then tell the outcome.
	 */
	public void changePassword(Context context, Bundle bndl) throws WifiClientException, HttpClientException, JSONException {
		checkNetwork(context);
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("function", FUNCTION_CHANGE_PASSWORD));
		listParams.add(new BasicNameValuePair("data[credenziali][email]", bndl.getString("email")));
		// The token comes from bndl, not from this object's token field, so the caller must put it
		// in the bundle.
		listParams.add(new BasicNameValuePair("data[credenziali][token]", bndl.getString("token")));
		listParams.add(new BasicNameValuePair("data[nuova_password]", bndl.getString("nuova_password")));
		listParams.add(new BasicNameValuePair("data[conferma_password]", bndl.getString("conferma_password")));
		// Overwrites the login reply, which getObj can no longer return afterwards.
		connectWs = new GetConnection(listParams, context);
	}

	private static void checkNetwork(Context context) throws WifiClientException {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null with no default network, which counts the same as a network
		// that is not connected.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			Log.d("UserRegistered", "no network");
			throw new WifiClientException("No network");
		}
	}

	/**
	 * Returns this same instance, not a copy.
	 */
	public UserRegistered getUserRegistered() {
		return this;
	}

	public String getStatus() {
		return connectWs.getStatus();
	}

	public String getError() {
		return connectWs.getError();
	}

	public String getToken() {
		return token;
	}

	public JSONObject getObj() {
		return connectWs.getObj();
	}
}
