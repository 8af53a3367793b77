package com.amazon.geo.maps.shared.feedback.client;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.maps.network.MapsEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.codehaus.jackson.JsonFactory;

public class MfHttpClient extends MfClient {
  private static final DPLogger LOG = new DPLogger(
      MfHttpClient.class.getSimpleName());

  private final HttpClient mClient;
  private final MapsEndpoint mEndPoint;

  public MfHttpClient(final HttpClient client, final JsonFactory jFactory,
      final MapsEndpoint endpoint) {
    super(jFactory);

    mClient = client;
    mEndPoint = endpoint;
  }

  @Override
  protected DPLogger getLogger() {
    return LOG;
  }

  @Override
  protected HttpResponse respond(URI uri, InputStream payload, long length, MetricEvent metric)
      throws MfRequestFailedException {
    getLogger().info("post", "Making request to DPMfService",
        "request", "https://" + mEndPoint.getHostname() + uri.toString());

    // The URI must be relative (no scheme or host), which holds for the URIs built by
    // postFeedback.
    HttpPost post = new HttpPost("https://" + mEndPoint.getHostname() + uri.toString());

    // The given length is used as the entity's content length; the stream is read when the request
    // runs.
    HttpEntity entity = new InputStreamEntity(payload, length);

    post.setEntity(entity);

    try {
      return mClient.execute(post);
    } catch (IOException e) {
      // Network and protocol failures reach the caller as MfRequestFailedException.
      throw new MfRequestFailedException(e);
    }
  }
}
