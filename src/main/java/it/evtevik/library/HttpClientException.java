package it.evtevik.library;

/**
 * Checked exception for a web service or catalogue that can't be reached or read.
 */
public class HttpClientException extends Exception {

	/**
	 * Only the message is kept; the failure's cause is not chained.
	 */
	public HttpClientException(String detailMessage) {
		super(detailMessage);
	}
}
