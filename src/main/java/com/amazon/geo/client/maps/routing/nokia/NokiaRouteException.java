package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.nokia.response.NlpFullRoutingResponse;

/**
 * An exception that is thrown when Nokia calculateRoute() API returns "details" field. This field
 * signals route calculation failure.
 */
public class NokiaRouteException extends Exception {

	/** Serialization version. */
	private static final long serialVersionUID = -1;

	/** Type returned by Nokia. */
	private final String type;

	/** Subtype returned by Nokia. */
	private final String subtype;

	/** Details returned by Nokia. */
	private final String details;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            Type returned by Nokia.
	 * @param subtype
	 *            Subtype returned by Nokia.
	 * @param details
	 *            Details returned by Nokia.
	 */
	public NokiaRouteException(String type, String subtype, String details) {
		// The message quotes type, subtype and details in order; a null field appears as null
		// inside the quotes.
		super("NokiaRouteFailure(\"" + type + "\", \"" + subtype + "\", \""
				+ details + "\"");
		this.type = type;
		this.subtype = subtype;
		this.details = details;
	}

	/**
	 * Constructor.
	 * 
	 * @param response
	 *            A Nokia response object.
	 */
	public NokiaRouteException(NlpFullRoutingResponse response) {
		// Copies the failure fields from the response, which must be non-null.
		this(response.getType(), response.getSubtype(), response.getDetails());
	}

	/**
	 * Gets the serialversionuid.
	 * 
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the subtype.
	 * 
	 * @return the subtype
	 */
	public String getSubtype() {
		return subtype;
	}

	/**
	 * Gets the details.
	 * 
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}
}
