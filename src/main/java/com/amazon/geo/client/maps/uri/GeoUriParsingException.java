/*
 * Checked exception raised when a geo or amazon-maps URI cannot be parsed.
 */
package com.amazon.geo.client.maps.uri;

public class GeoUriParsingException extends Exception {
  public GeoUriParsingException(String msg) {
    super(msg);
  }

  @Override
  public String getMessage() {
    return super.getMessage();
  }
}
