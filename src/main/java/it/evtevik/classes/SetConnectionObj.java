/*
 * Pairs a service function name with email and password credentials and serializes them as nested
 * JSON, with the credentials placed under "credenziali" next to "function".
 */
package it.evtevik.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class SetConnectionObj {
	private String function = null;
	private _SetConnectionCredential credenziali = null;
	
	SetConnectionObj()
	{
		
	}
	
	public SetConnectionObj(String function, String email, String password)
	{
		this.function = function;
		this.credenziali = new _SetConnectionCredential(email, password);
	}
	
	public _SetConnectionCredential getCredenziali()
	{
		return this.credenziali;
	}
	
	public String getFunction()
	{
		return this.function;
	}
	
	/**
	 * Returns an empty string if building the JSON throws a JSONException. Otherwise the result
	 * looks like {"function":"search","credenziali":{"email":...,"password":...}}.
	 */
	public String toJSON()
	{
		String obj = "";
		JSONObject jsonObject = new JSONObject();
		JSONObject cred = new JSONObject();
		
		try 
		{
			cred.put("email", credenziali.getEmail());
			cred.put("password", credenziali.getPassword());
			jsonObject.put("function", function);
			jsonObject.put("credenziali", cred);
			obj = jsonObject.toString();
		} 
		catch (JSONException e) 
		{			
			e.printStackTrace();
		}
		
		return obj;
	}
}
