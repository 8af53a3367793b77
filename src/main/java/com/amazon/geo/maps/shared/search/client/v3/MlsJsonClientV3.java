package com.amazon.geo.maps.shared.search.client.v3;

import amazon.communication.UnexpectedHttpResponseException;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dp.logger.DPLogger;
import com.amazon.geo.maps.network.UriBuilder;
import com.amazon.geo.maps.shared.search.model.v3.ContextSearchInput;
import com.amazon.geo.maps.shared.search.model.v3.ContextSearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.DependencyError;
import com.amazon.geo.maps.shared.search.model.v3.Input;
import com.amazon.geo.maps.shared.search.model.v3.InternalServiceError;
import com.amazon.geo.maps.shared.search.model.v3.InvalidArgumentError;
import com.amazon.geo.maps.shared.search.model.v3.LookupByIdInput;
import com.amazon.geo.maps.shared.search.model.v3.LookupInput;
import com.amazon.geo.maps.shared.search.model.v3.Output;
import com.amazon.geo.maps.shared.search.model.v3.SearchInput;
import com.amazon.geo.maps.shared.search.model.v3.SearchInputBase;
import com.amazon.geo.maps.shared.search.model.v3.SearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestInput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestOutput;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Abstract base class implementing generic functionality used by clients parsing JSON payloads.
 */
public abstract class MlsJsonClientV3 extends MlsClientV3
{
  private final JsonFactory mJsonFactory;
  /**
   * Per-thread storage, so when one client is shared by several threads, each one's
   * getLastRequestURI reports its own last request.
   */
  private final ThreadLocal<URI> mLastRequestURI;

  protected MlsJsonClientV3(JsonFactory jsonFactory)
  {
    mJsonFactory = jsonFactory;
    mLastRequestURI = new ThreadLocal<URI>();
  }

  /** Pings the MLS service. */
  @Override
  public void ping(MetricEvent metricEvent) throws MlsRequestFailedException
  {
    get(new UriBuilder().addToPath("/ping"), null, metricEvent);
    // Reached only when the reply was 200. The null output makes get() consume and discard the
    // body.
    getLogger().info("ping", "Ping succeeded");
  }

  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  @Override
  public SuggestOutput suggest(SuggestInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    // Only the query text is added with Encode.YES. The other values are passed to the builder as
    // given.
    UriBuilder url = getUriBuilder("suggest", input)
      .addParameter("q", input.getQuery(), UriBuilder.Encode.YES)
      .addParameter("geolocation", input.getGeolocation())
      .addParameter("map-viewport", input.getMapViewport())
      .addParameter("size", input.getSize())
      .addParameter("rank", input.getRank());
    SuggestOutput output = new SuggestOutput();

    get(url, output, metricEvent);
    return output;
  }


  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  @Override
  public SearchOutput search(SearchInput input, MetricEvent metricEvent)
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    UriBuilder url = getSearchUriBuilder("search", input)
      .addParameter("map-viewport", input.getMapViewport());
    SearchOutput output = new SearchOutput();

    get(url, output, metricEvent);
    return output;
  }

  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  @Override
  public ContextSearchOutput contextSearch(ContextSearchInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    UriBuilder url = getSearchUriBuilder("contextsearch", input)
      .addParameter("context", input.getContext(), UriBuilder.Encode.YES);
    ContextSearchOutput output = new ContextSearchOutput();

    get(url, output, metricEvent);
    return output;
  }

  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  @Override
  public SearchOutput lookup(LookupInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    UriBuilder url = getUriBuilder("lookup", input)
      .addParameter("attribute-sources", input.getAttributeSources())
      .addParameter("lookup-handle", input.getLookupHandle());
    SearchOutput output = new SearchOutput();

    get(url, output, metricEvent);
    return output;
  }

  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  @Override
  public SearchOutput lookupById(LookupByIdInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    UriBuilder url = getUriBuilder("lookupbyid", input)
      .addParameter("poi-id", input.getPoiID());
    SearchOutput output = new SearchOutput();

    get(url, output, metricEvent);
    return output;
  }

  /** Returns the URI of the last request sent by this client. */
  @Override
  public URI getLastRequestURI()
  {
    return mLastRequestURI.get();
  }

  /**
   * Extracts a URI from the builder, makes the request, and, if successful, populates the outputResult
   * of the base type.
   */
  private <TOutput extends Output> void get(UriBuilder builder, TOutput outputResult, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException
  {
    try
    {
      URI request = builder.build();
      // Recorded before sending, so it still names the request when the call fails. It is cleared
      // only when the URI cannot be built.
      mLastRequestURI.set(request);

      HttpResponse response = respond(request, metricEvent);
      // Every status other than 200, other 2xx codes included, is raised here so the catch below
      // can map it to a typed error.
      if (response.getStatusLine().getStatusCode() != 200)
      {
        throw new UnexpectedHttpResponseException(response);
      }

      HttpEntity entity = response.getEntity();

      if (outputResult != null)
      {
        InputStream content = entity.getContent();
        JsonParser parser = mJsonFactory.createJsonParser(content);
        // Makes parser.close() in the finally block also close the content stream, even when
        // parsing throws.
        parser.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        try
        {
          // Moves onto the first token, because parse() requires the parser to start on the
          // opening object token.
          parser.nextToken();
          
          outputResult.parse(parser);
          // The URL is stored only after a successful parse.
          outputResult.setRequestUrl(request.toString());
        }
        finally
        {
          try
          {
            parser.close();
          }
          catch (IOException ex)
          {
            getLogger().warn("get", "Failed to close parser");
          }
        }
      }
      else
      {
        // With no output to fill, the body is still consumed so the response content is fully
        // read.
        entity.consumeContent();
      }
    }
    catch (UriBuilder.InvalidUriException ex)
    {
      mLastRequestURI.set(null);
      throw new MlsRequestFailedException(ex);
    }
    catch (UnexpectedHttpResponseException ex)
    {
      HttpResponse response = ex.getResponse();
      int statusCode = response.getStatusLine().getStatusCode();
      String errorMsg;
      try
      {
        // The response body becomes the error message. If it cannot be read or is empty, a message
        // with just the status code is used.
        errorMsg = responseToString(response);
      }
      catch (IOException ie)
      {
        errorMsg = "Request failed with status: " + statusCode;
      }
      
      // 400, 500 and 502 map to their own error types. Any other non-200 status, such as 404 or
      // 503, becomes MlsRequestFailedException.
      if (statusCode == 400)
      {
        throw new InvalidArgumentError(errorMsg, ex);
      }
      if (statusCode == 500)
      {
        throw new InternalServiceError(errorMsg, ex);
      }
      if (statusCode == 502)
      {
        throw new DependencyError(errorMsg, ex);
      }
      
      throw new MlsRequestFailedException(errorMsg, ex);
    }
    catch (IllegalStateException ex)
    {
      // Wrapped so that callers see only the declared exception types.
      throw new MlsRequestFailedException(ex);
    }
    catch (IOException ex)
    {
      throw new MlsRequestFailedException(ex);
    }
  }

  /** Extracts the body of the response as a string. */
  private static String responseToString(HttpResponse response) throws IOException
  {
    HttpEntity entity = response.getEntity();
    if (entity == null)
    {
      throw new IOException("No response body");
    }
    InputStream inStream = entity.getContent();
    // The "\\A" delimiter matches only at the start of input, so next() returns the whole body as
    // one token.
    Scanner scanner = new Scanner(inStream, "UTF-8").useDelimiter("\\A");
    if (!scanner.hasNext())
    {
      throw new IOException("Empty response body");
    }
    return scanner.next();
  }

  /** Creates a URI builder for the given apiKey and sets initial parameters */
  private static UriBuilder getUriBuilder(String apiKey, Input input)
  {
    // Every endpoint carries these parameters. For example, apiKey "suggest" gives the path
    // "/services/mls/v3/suggest".
    UriBuilder builder = new UriBuilder()
      .addToPath("/services/mls/v3/" + apiKey)
      .addParameter("RID", input.getRID())
      .addParameter("locale", input.getLocale())
      .addParameter("client-id", input.getClientID())
      .addParameter("weblabs", input.getWeblabs())
      .addParameter("debug-options", input.getDebugOptions());

    return builder;
  }

  /** Creates a search style URI builder for the given apiKey and sets initial parameters */
  private static UriBuilder getSearchUriBuilder(String apiKey, SearchInputBase input)
  {
    // Adds the query and search options shared by search and contextsearch on top of the common
    // parameters. Only the query is encoded.
    return getUriBuilder(apiKey, input)
      .addParameter("q",input.getQuery(), UriBuilder.Encode.YES)
      .addParameter("hint", input.getHint())
      .addParameter("geolocation", input.getGeolocation())
      .addParameter("size", input.getSize())
      .addParameter("search-sources", input.getSearchSources())
      .addParameter("sources", input.getSources());
  }

  /** Callback for subclass to get a logger. */
  protected abstract DPLogger getLogger();

  /** Sends the request and returns the response. */
  protected abstract HttpResponse respond(URI request, MetricEvent metricEvent) throws MlsRequestFailedException;
}
