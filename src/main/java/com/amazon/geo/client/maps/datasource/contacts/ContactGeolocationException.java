package com.amazon.geo.client.maps.datasource.contacts;

/**
 * Exception type used to indicate an illegal contact geolocation.
 */
public class ContactGeolocationException extends Exception {
  /**
   * Exception is Serializable, so a fixed version ID is declared.
   */
  private static final long serialVersionUID = 1L;

  public ContactGeolocationException(String message) {
    super(message);
  }
  
  public ContactGeolocationException(String message, Throwable e) {
    super(message, e);
  }
}
