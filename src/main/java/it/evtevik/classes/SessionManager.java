/*
 * Keeps the login state, the user's credentials and registration form values in one private
 * SharedPreferences file, and checks email syntax with a regular expression. The constructor opens
 * the file and creates one editor that every write method reuses. Each write commits at once, so
 * values are stored before the method returns. Both login methods set the same logged-in flag,
 * which isLoggedIn reads with false as the default. The three getters copy fixed key sets into a
 * new HashMap, storing null for any key never written.
 */
package it.evtevik.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionManager {
	SharedPreferences pref;
	/**
	 * One editor is shared by all writers, and each commit persists whatever has been put on it so
	 * far.
	 */
	SharedPreferences.Editor editor;
	Context _context;
	
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	private static final String PREF_NAME = "CilpPreferences";
	private static final String IS_LOGIN = "IsLoggedIn";
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*"
			+ "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	private Pattern pattern;
	private Matcher matcher;
	
	// Users
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	
	public static final String KEY_EMAIL_LIBERO = "email_libero";
	
	public static final String KEY_REG_EMAIL = "reg_email";
	public static final String KEY_REG_PASSWORD = "reg_password";
	public static final String KEY_PRE = "pre";
	public static final String KEY_NAME = "name";
	public static final String KEY_SURNAME = "surname";
	public static final String KEY_CODICE_FISCALE = "codice_fiscale";
	public static final String KEY_NASCITA_LUOGO = "nascita_luogo";
	public static final String KEY_GIORNO = "giorno";
	public static final String KEY_MESE = "mese";
	public static final String KEY_ANNO = "anno";
	public static final String KEY_INDIRIZZO = "indirizzo";
	public static final String KEY_CITTA = "citta";
	public static final String KEY_REGIONE = "regione";
	public static final String KEY_STATO = "stato";
	public static final String KEY_CAP = "cap";
	public static final String KEY_TELEFONO = "telefono";
	public static final String KEY_TELEFONO_UFFICIO = "telefono_ufficio";
	public static final String KEY_CELLULARE = "cellulare";
	public static final String KEY_TIPO_DISABILITA = "tipo_disabilita";
	public static final String KEY_NOME_MINORE = "nome_minore";
	public static final String KEY_COGNOME_MINORE = "cognome_minore";
	public static final String KEY_LUOGO_NASCITA_MINORE = "luogo_nascita_minore";
	public static final String KEY_GIORNO_MINORE = "giorno_minore";
	public static final String KEY_MESE_MINORE = "mese_minore";
	public static final String KEY_ANNO_MINORE = "anno_minore";
	public static final String KEY_INDIRIZZO_RESIDENZA_MINORE = "indirizzo_residenza_minore";
	public static final String KEY_CITTA_RESIDENZA_MINORE = "citta_residenza_minore";
	public static final String KEY_CAP_MINORE = "cap_minore";	
	public static final String KEY_ENTE = "ente";	
	
	public SessionManager(Context context) {
		
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		
	}

	/**
	 * Compiles the pattern into the pattern field. validate calls this first on every check, so
	 * the field is always set before validate uses it.
	 */
	public void EmailValidator() {
		pattern = Pattern.compile(EMAIL_PATTERN);
	}

	public boolean validate(final String email) {

		EmailValidator();
		// A null email throws from matcher. matches requires the whole string to fit the pattern,
		// not just a part of it.
		matcher = pattern.matcher(email);
		return matcher.matches();

	}
	
	public void createLoginSession(String email, String password){
		
		// commit writes synchronously on the calling thread, unlike apply.
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_PASSWORD, password);
		
		editor.commit();
		
	}
	
	/**
	 * Sets the same flag as createLoginSession but stores the address under its own key, leaving
	 * any saved password untouched.
	 */
	public void createLoginLiberoSession(String email){
		
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_EMAIL_LIBERO, email);
		
		editor.commit();
		
	}
	
	/**
	 * Accepts any key, not only the registration constants, and overwrites an existing value under
	 * that key.
	 */
	public void addRegSessionValue(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Values absent from the file map to null rather than being left out, so the returned map
	 * always has both keys.
	 */
	public HashMap<String, String> getUserDetails(){
		
		HashMap<String, String> user = new HashMap<String, String>();
		
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
		
		return user;
		
	}
	
	public HashMap<String, String> getUserLiberoDetails(){
		
		HashMap<String, String> user = new HashMap<String, String>();
		
		user.put(KEY_EMAIL_LIBERO, pref.getString(KEY_EMAIL_LIBERO, null));
		
		return user;
		
	}
	
	/**
	 * Returns an entry for each listed registration key; any key never saved through
	 * addRegSessionValue holds null.
	 */
	public HashMap<String, String> getUserRegDetails(){
		
		HashMap<String, String> user = new HashMap<String, String>();
		
		user.put(KEY_REG_EMAIL, pref.getString(KEY_REG_EMAIL, null));
		user.put(KEY_REG_PASSWORD, pref.getString(KEY_REG_PASSWORD, null));
		user.put(KEY_PRE, pref.getString(KEY_PRE, null));
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_SURNAME, pref.getString(KEY_SURNAME, null));
		user.put(KEY_CODICE_FISCALE, pref.getString(KEY_CODICE_FISCALE, null));
		user.put(KEY_NASCITA_LUOGO, pref.getString(KEY_NASCITA_LUOGO, null));
		user.put(KEY_GIORNO, pref.getString(KEY_GIORNO, null));
		user.put(KEY_MESE, pref.getString(KEY_MESE, null));
		user.put(KEY_ANNO, pref.getString(KEY_ANNO, null));
		user.put(KEY_INDIRIZZO, pref.getString(KEY_INDIRIZZO, null));
		user.put(KEY_CITTA, pref.getString(KEY_CITTA, null));
		user.put(KEY_REGIONE, pref.getString(KEY_REGIONE, null));
		user.put(KEY_STATO, pref.getString(KEY_STATO, null));
		user.put(KEY_CAP, pref.getString(KEY_CAP, null));
		user.put(KEY_TELEFONO, pref.getString(KEY_TELEFONO, null));
		user.put(KEY_TELEFONO_UFFICIO, pref.getString(KEY_TELEFONO_UFFICIO, null));
		user.put(KEY_CELLULARE, pref.getString(KEY_CELLULARE, null));
		user.put(KEY_TIPO_DISABILITA, pref.getString(KEY_TIPO_DISABILITA, null));
		user.put(KEY_NOME_MINORE, pref.getString(KEY_NOME_MINORE, null));
		user.put(KEY_COGNOME_MINORE, pref.getString(KEY_COGNOME_MINORE, null));
		user.put(KEY_LUOGO_NASCITA_MINORE, pref.getString(KEY_LUOGO_NASCITA_MINORE, null));
		user.put(KEY_GIORNO_MINORE, pref.getString(KEY_GIORNO_MINORE, null));
		user.put(KEY_MESE_MINORE, pref.getString(KEY_MESE_MINORE, null));
		user.put(KEY_ANNO_MINORE, pref.getString(KEY_ANNO_MINORE, null));
		user.put(KEY_INDIRIZZO_RESIDENZA_MINORE, pref.getString(KEY_INDIRIZZO_RESIDENZA_MINORE, null));
		user.put(KEY_CITTA_RESIDENZA_MINORE,pref.getString(KEY_CITTA_RESIDENZA_MINORE, null));
		user.put(KEY_CAP_MINORE, pref.getString(KEY_CAP_MINORE, null));
		
		return user;
		
	}
	
	/**
	 * Defaults to false when no login method has run on this preference file.
	 */
	public boolean isLoggedIn(){
		return pref.getBoolean(IS_LOGIN, false);
	}
	
}
