/*
 * Sends each relative request URI from MlsJsonClientV3 as a GET through a TCommSrrClient with a
 * fixed total timeout, returning its HttpResponse for the base class to check and parse. The three
 * client exceptions caught here are translated, so callers see MlsRequestFailedException or its
 * timeout subclass instead.
 */
package com.amazon.geo.maps.shared.search.client.v3;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.shared.tcomm.TCommSrrClient;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonFactory;

/**
 * Implementation of {@link MlsClientV3} that uses a {@link TCommSrrClient}
 */
public class MlsTCommClientV3 extends MlsJsonClientV3
{
  /**
   * 20 * 1000 = 20000 ms, passed to each get call as the limit for the whole request.
   */
  public static final int TOTAL_REQUEST_TIMEOUT_MS = 20 * 1000;
  
  private static final DPLogger LOG = new DPLogger(MlsTCommClientV3.class.getSimpleName());
  private final TCommSrrClient mClient;

  public MlsTCommClientV3(TCommSrrClient client, JsonFactory jsonFactory)
  {
    super(jsonFactory);
    mClient = client;
  }

  @Override
  protected DPLogger getLogger()
  {
    return LOG;
  }

  @Override
  protected HttpResponse respond(URI request, MetricEvent metricEvent) throws MlsRequestFailedException
  {
    MapsLog.debug("get", DebugUtils.isDebug(), "Making request to DPMlsService",
        "request", request);

    try
    {
      return mClient.get(request, TOTAL_REQUEST_TIMEOUT_MS, metricEvent);
    }
    catch (MissingCredentialsException ex)
    {
      throw new MlsRequestFailedException(ex);
    }
    catch (TimeoutException ex)
    {
      // A timeout becomes MlsRequestTimeoutException, a subclass of MlsRequestFailedException, so
      // callers can tell it apart while still catching both with one handler.
      throw new MlsRequestTimeoutException(ex);
    }
    catch (RequestFailedException ex)
    {
      throw new MlsRequestFailedException(ex);
    }
  }
}
