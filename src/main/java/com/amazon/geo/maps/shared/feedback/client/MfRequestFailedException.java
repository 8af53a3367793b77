/*
 * Reports a failed feedback request. It extends IOException, so code that handles IOException
 * catches it too.
 */
package com.amazon.geo.maps.shared.feedback.client;

import java.io.IOException;

public class MfRequestFailedException extends IOException {
  private static final long serialVersionUID = -4462455101494914957L;

  public MfRequestFailedException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public MfRequestFailedException(final Throwable cause) {
    super(cause);
  }

  public MfRequestFailedException(final String message) {
    super(message);
  }
}
