package com.amazon.geo.client.maps.routing.nokia;

/**
 * An exception thrown when a Nokia response contains something
 * unexpected.
 */
public class NokiaConversionException extends Exception {

	/** Serialization version. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new NLP conversion exception.
	 * 
	 * @param msg
	 *            the message
	 */
	public NokiaConversionException(String msg) {
		// Only a message is kept; no cause is attached, so the text alone has to describe the
		// unexpected content.
		super(msg);
	}
}
