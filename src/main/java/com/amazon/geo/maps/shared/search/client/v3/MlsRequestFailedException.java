package com.amazon.geo.maps.shared.search.client.v3;

import java.io.IOException;

/**
 * Exception thrown if a request fails.
 */
public class MlsRequestFailedException extends IOException
{
  /**
   * This extends IOException, so code that catches IOException around an MlsClientV3 call also
   * catches this and MlsRequestTimeoutException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a MlsRequestFailedException with the specified detail message.
   * 
   * @param msg
   *        the detail message (which is saved for later retrieval by the
   *        getMessage() method)
   */
  public MlsRequestFailedException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs a MlsRequestFailedException with the specified detail message and cause.
   * 
   * <p>
   * Note that the detail message associated with {@code cause} is
   * <i>not</i> automatically incorporated into this exception's detail message.
   *
   * @param msg
   *        the detail message (which is saved for later retrieval by the
   *        {@link Throwable#getMessage()} method)
   *
   * @param cause
   *        the cause (which is saved for later retrieval by the
   *        {@link Throwable#getCause()} method). (A null value is permitted,
   *        and indicates that the cause is nonexistent or unknown.)
   */
  public MlsRequestFailedException(String msg, Throwable cause)
  {
    // The message of cause is not copied into msg, so callers needing both must read getCause().
    super(msg, cause);
  }

  /**
   * Constructs a MlsRequestFailedException with the specified cause.
   * 
   * @param cause
   *        the cause (which is saved for later retrieval by the
   *        {@link Throwable#getCause()} method). (A null value is permitted,
   *        and indicates that the cause is nonexistent or unknown.)
   */
  public MlsRequestFailedException(Throwable cause)
  {
    // With no message given, Throwable sets the message to cause.toString(), so the wrapped
    // failure stays visible.
    super(cause);
  }
}
