package it.evtevik.classes;

/**
 * The credentials part of a web service request.
 */
public class _SetConnectionCredential {

	private String email;
	private String password;

	/**
	 * Both values are kept as given; nothing is checked.
	 */
	public _SetConnectionCredential(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
