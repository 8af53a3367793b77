/*
 * Posts feedback to a service and reads its JSON reply, leaving the transport to subclasses.
 * postFeedback builds a relative "/feedback" URI with URL-encoded query parameters, then post()
 * builds that URI and hands it to respond() with the payload bytes. A 200 or 201 reply is parsed
 * into a JsonParseable output. Any other status, and any failure while building, sending or
 * parsing, is rethrown as MfRequestFailedException. Subclasses provide the logger and the
 * transport.
 */
package com.amazon.geo.maps.shared.feedback.client;

import amazon.communication.UnexpectedHttpResponseException;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.client.maps.util.JsonParseable;
import com.amazon.geo.maps.network.UriBuilder;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackInput;
import com.amazon.geo.maps.shared.feedback.model.PostFeedbackOutput;
import com.amazon.geo.maps.shared.search.model.v3.DependencyError;
import com.amazon.geo.maps.shared.search.model.v3.InternalServiceError;
import com.amazon.geo.maps.shared.search.model.v3.InvalidArgumentError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

public abstract class MfClient {
  private final JsonFactory mJsonFactory;

  public MfClient(JsonFactory jFactory) {
    mJsonFactory = jFactory;
  }

  private <TOutput extends JsonParseable> void post(UriBuilder uriBuilder, byte[] payload,
      TOutput output, MetricEvent metric) throws InternalServiceError, InvalidArgumentError,
      DependencyError, MfRequestFailedException {
    try {
      URI uri = uriBuilder.build();

      HttpResponse response = respond(uri, new ByteArrayInputStream(payload), payload.length,
          metric);

      int statusCode = response.getStatusLine().getStatusCode();
      // Only 200 and 201 count as success; a 204 or 302, for example, is treated as a failure.
      if (statusCode < 200 || statusCode > 201) {
        throw new UnexpectedHttpResponseException(response);
      }

      HttpEntity entity = response.getEntity();

      if (output != null) {
        InputStream inStream = entity.getContent();

        JsonParser parser = mJsonFactory.createJsonParser(inStream);
        // With this set, closing the parser in the finally block also closes the entity's content
        // stream.
        parser.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        try {
          // Moves the parser to the first token, such as the opening brace, before parse() reads
          // from it.
          parser.nextToken();
          output.parse(parser);
        } finally {
          try {
            parser.close();
          } catch (IOException e) {
            getLogger().warn("get", "Failed to close parser", "request", uri);
          }
        }
      } else {
        // With no output object, the body is drained so the response is fully read.
        entity.consumeContent();
      }
    } catch (UriBuilder.InvalidUriException e) {
      throw new MfRequestFailedException(e);
    } catch (UnexpectedHttpResponseException e) {
      HttpResponse response = e.getResponse();
      int code = response.getStatusLine().getStatusCode();
      // Fallback message, kept if the body cannot be read.
      String body = "Request failed with status: " + code;

      try {
        body = responseToString(response);
      } catch (IOException ignore) {
      }

      throw new MfRequestFailedException(body, e);
    } catch (Exception e) {
      throw new MfRequestFailedException(e);
    }
  }

  private String responseToString(HttpResponse response) throws IOException {
    HttpEntity entity = response.getEntity();
    if (entity == null) {
      throw new IOException("No response body");
    }
    InputStream stream = entity.getContent();
    // The "\\A" delimiter matches only at the start of input, so the whole stream comes back as
    // one token.
    Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
    // An empty body has no token; report it like an unreadable one
    if (!scanner.hasNext()) {
      throw new IOException("Empty response body");
    }
    return scanner.next();
  }

  public PostFeedbackOutput postFeedback(PostFeedbackInput input, MetricEvent metric)
      throws InternalServiceError, InvalidArgumentError, DependencyError, MfRequestFailedException {
    UriBuilder uriBuilder = new UriBuilder();
    uriBuilder.addToPath("/feedback");
    // A null getter leaves its parameter out; values are URL-encoded.
    uriBuilder.addParameter("client-id", encodeParam(uriBuilder, input.getClientId()));
    uriBuilder.addParameter("type", encodeParam(uriBuilder, input.getType()));
    uriBuilder.addParameter("subType", encodeParam(uriBuilder, input.getSubType()));
    uriBuilder.addParameter("customerId", encodeParam(uriBuilder, input.getCustomerId()));
    uriBuilder.addParameter("marketplaceId", encodeParam(uriBuilder, input.getMarketplaceId()));
    uriBuilder.addParameter("payloadVersion", encodeParam(uriBuilder, input.getPayloadVersion()));

    PostFeedbackOutput postOutput = new PostFeedbackOutput();
    // The payload bytes come from getBytes(), which uses the platform's default charset.
    post(uriBuilder, input.getPayload().getBytes(), postOutput, metric);

    return postOutput;
  }

  private static String encodeParam(UriBuilder uriBuilder, String value) {
    // Null passes through, so addParameter drops the key. The value is encoded here and stored as
    // is, so it is encoded only once.
    return value == null ? null : uriBuilder.encode(value);
  }

  protected abstract DPLogger getLogger();
  /**
   * Receives the relative URI built by post(), plus the payload stream and its byte count. It must
   * return the response or throw.
   */
  protected abstract HttpResponse respond(URI uri, InputStream payload, long length,
      MetricEvent metric) throws MfRequestFailedException;
}
