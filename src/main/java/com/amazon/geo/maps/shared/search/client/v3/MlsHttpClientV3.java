/*
 * Sends each relative request URI from MlsJsonClientV3 as an HTTPS GET through the supplied Apache
 * HttpClient, prefixing the endpoint's hostname. The base class builds the URI, checks the status
 * code and parses the body; this class only turns the URI into a request and maps transport
 * IOExceptions to MlsRequestFailedException.
 */
package com.amazon.geo.maps.shared.search.client.v3;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.maps.network.MapsEndpoint;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.codehaus.jackson.JsonFactory;

/**
 * Implementation of {@link MlsClientV3} that uses an {@link HttpClient}.
 */
public class MlsHttpClientV3 extends MlsJsonClientV3
{
  private static final DPLogger LOG = new DPLogger(MlsHttpClientV3.class.getSimpleName());
  private final HttpClient mClient;
  private final MapsEndpoint mEndPoint;

  public MlsHttpClientV3(HttpClient client, JsonFactory jsonFactory, MapsEndpoint serviceEndPoint)
  {
    super(jsonFactory);
    mClient = client;
    mEndPoint = serviceEndPoint;
  }

  @Override
  protected DPLogger getLogger()
  {
    return LOG;
  }

  @Override
  protected HttpResponse respond(URI request, MetricEvent metricEvent) throws MlsRequestFailedException
  {
    mEndPoint.getHostname();
    mEndPoint.getDomain();
    
    MapsLog.debug("get", DebugUtils.isDebug(), "Making request to DPMlsService",
          "request", "https://" + mEndPoint.getHostname() + request.toString());
      
    HttpGet method = new HttpGet("https://" + mEndPoint.getHostname() + request.toString());

    try
    {
      return mClient.execute(method);
    }
    catch (IOException ex)
    {
      throw new MlsRequestFailedException(ex);
    }
  }
}
