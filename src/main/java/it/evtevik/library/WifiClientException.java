/*
 * Checked exception whose four constructors pass nothing, a message, a cause or both up to
 * Exception.
 */
package it.evtevik.library;

public class WifiClientException extends Exception {

	public WifiClientException() {
	}

	public WifiClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WifiClientException(String detailMessage) {
		super(detailMessage);
	}

	public WifiClientException(Throwable throwable) {
		super(throwable);
	}
}
