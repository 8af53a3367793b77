package com.amazon.geo.client.maps.datasource.contacts;

/**
 * Exception type used to indicate a failed read or write of the user's contact card.
 */
public class ContactStorageException extends Exception {
  private static final long serialVersionUID = 1L;

  public ContactStorageException(String message) {
    super(message);
  }
}
