package com.amazon.geo.maps.shared.search.client.v3;

/**
 * Exception thrown if a request fails due to a timeout.
 */
public class MlsRequestTimeoutException extends MlsRequestFailedException
{
  /**
   * As a subclass, it is caught by any handler for MlsRequestFailedException. A handler for this
   * type placed first can treat timeouts on their own.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a MlsRequestTimeoutException with the specified detail message.
   * @param msg
   *        the detail message (which is saved for later retrieval by the
   *        getMessage() method)
   */
  public MlsRequestTimeoutException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs a MlsRequestTimeoutException with the specified detail message and cause.
   * 
   * <p>
   * Note that the detail message associated with {@code cause} is <i>not</i> automatically incorporated into this
   * exception's detail message.
   *
   * @param msg
   *        the detail message (which is saved for later retrieval by the {@link Throwable#getMessage()} method)
   *
   * @param cause
   *        the cause (which is saved for later retrieval by the {@link Throwable#getCause()} method). (A null value is
   *        permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public MlsRequestTimeoutException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  /**
   * Constructs a MlsRequestTimeoutException with the specified cause.
   * 
   * @param cause
   *        the cause (which is saved for later retrieval by the {@link Throwable#getCause()} method). (A null value is
   *        permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public MlsRequestTimeoutException(Throwable cause)
  {
    // As in the parent, the message becomes cause.toString() when only a cause is given.
    super(cause);
  }
}
