/*
 * Builds a java.net.URI from an ApiDefinition (scheme, endpoint, operation) plus path segments and
 * query parameters that callers add through chained methods. build() first runs validate(), joins
 * the operation and the segments into a path with "/" between them, joins the parameters with "&",
 * and passes everything to URIUtils.createURI with no port and no fragment. With no scheme and no
 * endpoint, the result is a relative URI such as "/feedback?type=x".
 */
package com.amazon.geo.maps.network;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIUtils;

public class UriBuilder {
  public enum Encode {
    NO, YES;
  }

  /**
   * Null parts of the definition are left out of the URI; the no-argument constructor sets all
   * three to null.
   */
  protected final ApiDefinition mApi;
  protected final List<String> mPathSegments;
  /**
   * A HashMap, so the order of parameters in the query is not the order they were added.
   */
  protected final Map<String, String> mQueryParams;
  protected final Map<String, String> mHeaders;

  public UriBuilder(ApiDefinition api) {
    mApi = api;
    mPathSegments = new LinkedList<String>();
    mQueryParams = new HashMap<String, String>();
    mHeaders = new HashMap<String, String>();
  }

  public UriBuilder() {
    this(new ApiDefinition(null, null, null));
  }

  public UriBuilder addToPath(String pathSegment, Encode encode) {
    if (encode == Encode.YES) {
      // URLEncoder does form encoding, so "/" becomes "%2F"; its "+" for a space becomes "%20".
      mPathSegments.add(encode(pathSegment).replace("+", "%20"));
    } else {
      // The segment is added as given, so the caller must supply text that is already legal in a
      // path.
      mPathSegments.add(pathSegment);
    }
    return this;
  }

  public UriBuilder addToPath(String pathSegment) {
    this.addToPath(pathSegment, Encode.NO);
    return this;
  }

  public UriBuilder addParameter(String key, String value, Encode encode) {
    if (encode == Encode.YES) {
      return this.addParameter(key, encode(value));
    } else {
      return this.addParameter(key, value);
    }
  }

  /**
   * The value is stored as given, with no encoding, and the key is never encoded. Adding the same
   * key again replaces its value, and a null value removes the key.
   */
  public UriBuilder addParameter(String key, String value) {
    if (value != null) {
      mQueryParams.put(key, value);
    } else {
      mQueryParams.remove(key);
    }
    return this;
  }

  /**
   * An empty path or query becomes null, so createURI leaves out the "/" or "?" for it.
   */
  public URI build() throws InvalidUriException {
    validate();

    final String scheme = mApi.getScheme();
    final String endpoint = mApi.getEndPoint();
    final String operation = mApi.getOperation();

    // Only a scheme without an endpoint is rejected here; an endpoint without a scheme is passed
    // through.
    if (scheme != null && endpoint == null) {
      throw new InvalidUriException(
          "Must specify both scheme and endpoint. " +
          "Scheme: " + scheme + " Endpoint: " + endpoint);
    }

    StringBuilder path = new StringBuilder();
    // A "/" is added only when the piece lacks one. For example, operation "search" with segments
    // "a" and "/b" gives "/search/a/b".
    if (operation != null) {
      if (!operation.startsWith("/")) {
        path.append("/");
      }
      path.append(operation);
    }
    for (String pathSegment : mPathSegments) {
      if (!pathSegment.startsWith("/")) {
        path.append("/");
      }
      path.append(pathSegment);
    }
    String pathString = path.toString();
    if (pathString.isEmpty()) {
      pathString = null;
    }

    StringBuilder params = new StringBuilder();
    boolean first = true;
    for (String key : mQueryParams.keySet()) {
      if (first) {
        first = false;
      } else {
        params.append("&");
      }
      params.append(key).append("=").append(mQueryParams.get(key));
    }
    String paramString = params.toString();
    if (paramString.isEmpty()) {
      paramString = null;
    }

    try {
      // Port -1 means no port is written. Text that does not parse as a URI raises
      // URISyntaxException, which is wrapped as InvalidUriException.
      return URIUtils.createURI(scheme, endpoint, -1, pathString, paramString, null);
    } catch (URISyntaxException e) {
      throw new InvalidUriException("Error building URI", e);
    }
  }

  public String encode(String str) {
    try {
      return URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Java requires every platform to support UTF-8, so this case is not expected to happen.
      throw new AssertionError("Unable to encode as UTF-8: " + e.getMessage());
    }
  }

  /**
   * Called first in build(); a subclass can override it and throw to stop the URI from being
   * built.
   */
  public void validate() throws InvalidUriException {
    // Do nothing
  }

  public static class ApiDefinition {
    private final String mScheme;
    private final String mEndPoint;
    private final String mOperation;

    public ApiDefinition(final String scheme, final String endpoint, final String operation) {
      mScheme = scheme;
      mEndPoint = endpoint;
      mOperation = operation;
    }

    public String getScheme() {
      return mScheme;
    }

    public String getOperation() {
      return mOperation;
    }

    public String getEndPoint() {
      return mEndPoint;
    }
  }

  public static class InvalidUriException extends Exception {
    private static final long serialVersionUID = -7954387825097499732L;

    public InvalidUriException(final String message, final Throwable cause) {
      super(message, cause);
    }

    public InvalidUriException(final Throwable cause) {
      super(cause);
    }

    public InvalidUriException(final String message) {
      super(message);
    }
  }
}
