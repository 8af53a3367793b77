/*
 * Sends feedback requests through a TCommSrrClient. It posts the relative URI string, the payload
 * stream and its length, with a total timeout of 20000 ms (20 seconds) and the caller's metric
 * event. It turns missing credentials, timeouts and request failures into
 * MfRequestFailedException, so MfClient sees one exception type.
 */
package com.amazon.geo.maps.shared.feedback.client;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.maps.shared.tcomm.TCommSrrClient;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonFactory;

public class MfTCommClient extends MfClient {
  public static final int TOTAL_REQUEST_TIMEOUT_MS = 20000;

  private static final DPLogger LOG = new DPLogger(
      MfTCommClient.class.getSimpleName());

  private final TCommSrrClient mClient;

  public MfTCommClient(final TCommSrrClient client, final JsonFactory jFactory) {
    super(jFactory);

    mClient = client;
  }

  @Override
  protected DPLogger getLogger() {
    return LOG;
  }

  @Override
  protected HttpResponse respond(URI uri, InputStream payload, long length, MetricEvent metric)
      throws MfRequestFailedException {
    getLogger().info("post", "Making request to DPMfService", "request", uri);

    try {
      // The string form of the URI is passed as is, with no scheme or host added.
      return mClient.post(uri.toString(), payload, length, TOTAL_REQUEST_TIMEOUT_MS, metric);
    } catch (MissingCredentialsException e) {
      throw new MfRequestFailedException(e);
    } catch (TimeoutException e) {
      throw new MfRequestFailedException(e);
    } catch (RequestFailedException e) {
      throw new MfRequestFailedException(e);
    }
  }
}
