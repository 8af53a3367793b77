/*
 * Sends HTTP GET and POST calls through an Apache HttpClient and returns the outcome as a simple
 * Response. execute runs each Interceptor's before hook on the Request, translates it with
 * buildHttpRequest, performs it in executeHttpRequest, runs each after hook on the Response, and
 * then reads Retry-After. serviceUnavailableUntil is the state shared between calls: while it lies
 * in the future, execute answers with a local 503 and skips interceptors and the network. Request
 * and Response are inner classes, so they are created from a Web instance.
 */
package com.amazon.mas.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class Web
{
  private static final String TAG = "Web";
  /**
   * Hooks run in insertion order for both phases; null is never added.
   */
  protected List<Interceptor> interceptors = new LinkedList<Interceptor>();
  protected boolean gzipEnabled = false;
  /**
   * Epoch milliseconds until which execute answers locally; 0 means no pause. Each real request
   * overwrites it, so a response without Retry-After ends any pause.
   */
  protected long serviceUnavailableUntil = 0L;

  public void addInterceptor(Interceptor interceptor)
  {
    if (interceptor != null)
      this.interceptors.add(interceptor);
  }

  public void setGzipCompression(boolean enabled)
  {
    this.gzipEnabled = enabled;
  }

  /**
   * Example: a response at now = 1,000,000 with Retry-After 120 sets the pause to 1,120,000, and
   * calls before that get a 503 with no headers or body. If the network call fails, the Response
   * keeps code 0 unless the status had already been read.
   */
  public Response execute(Request request)
  {
    long now = System.currentTimeMillis();
    Response response;
    // While a previous Retry-After is still in effect, answer locally with 503
    if ((this.serviceUnavailableUntil > 0L) && (now < this.serviceUnavailableUntil))
    {
      response = new Response().setCode(503).setMessage("Service Unavailable");
    }
    else
    {
      Iterator<Interceptor> beforeIterator = this.interceptors.iterator();
      while (beforeIterator.hasNext())
        beforeIterator.next().before(request);
      HttpUriRequest httpRequest = buildHttpRequest(request);
      response = executeHttpRequest(httpRequest, request.getUrl());
      Iterator<Interceptor> afterIterator = this.interceptors.iterator();
      while (afterIterator.hasNext())
        afterIterator.next().after(response);
      // Recomputed after every network response and after the after hooks, so an interceptor that
      // edits headers changes the pause; now is the time taken before the request was sent.
      long retryAfter = retryAfter(response);
      long unavailableUntil = 0L;
      if (retryAfter > 0L)
        unavailableUntil = now + retryAfter;
      this.serviceUnavailableUntil = unavailableUntil;
    }
    return response;
  }

  /**
   * Params go into the query string only for GET and the body only for POST; caller headers and
   * the optional gzip header go on either.
   */
  private HttpUriRequest buildHttpRequest(Request request)
  {
    HttpUriRequest httpRequest = null;
    switch (request.getMethod())
    {
    case GET:
    {
      String query = "";
      if (!request.getParams().isEmpty())
      {
        // Example: params a=1 and b="x y" yield ?a=1&b=x+y; names are not encoded, and a param
        // whose value fails to encode is skipped.
        query = query + "?";
        for (NameValuePair param : request.getParams())
        {
          try
          {
            String paramString = param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
            // A length above 1 means a pair already follows the ?, so a separator is needed.
            if (query.length() > 1)
              query = query + "&" + paramString;
            else
              query = query + paramString;
          }
          catch (UnsupportedEncodingException e)
          {
            Log.e(TAG, "buildRequest", e);
          }
        }
      }
      httpRequest = new HttpGet(request.getUrl() + query);
      break;
    }
    case POST:
      httpRequest = new HttpPost(request.getUrl());
      if (!StringUtil.isEmpty(request.getPostBody()))
        try
        {
          // Sends the body with a text/plain content type in UTF-8; if building the entity fails,
          // the POST goes out with no body.
          StringEntity entity = new StringEntity(request.getPostBody(), "text/plain", "UTF-8");
          ((HttpPost)httpRequest).setEntity(entity);
        }
        catch (UnsupportedEncodingException e)
        {
          Log.e(TAG, "buildRequest", e);
        }
      break;
    default:
      break;
    }
    // addHeader appends, so repeated names from the Request are all sent.
    for (NameValuePair header : request.getHeaders())
      httpRequest.addHeader(header.getName(), header.getValue());
    if (this.gzipEnabled)
      httpRequest.addHeader("Accept-Encoding", "gzip");
    return httpRequest;
  }

  /**
   * Transport errors are logged and the partly filled Response is returned instead of throwing, so
   * callers must check the code.
   */
  private Response executeHttpRequest(HttpUriRequest request, String url)
  {
    Response response = new Response();
    try
    {
      HttpClient httpClient = HttpClientUtil.getHttpClient();
      HttpResponse httpResponse = httpClient.execute(request);
      response.setCode(httpResponse.getStatusLine().getStatusCode()).setMessage(httpResponse.getStatusLine().getReasonPhrase());
      HttpEntity entity = httpResponse.getEntity();
      String body = null;
      if (entity != null)
      {
        InputStream instream = null;
        // The body is decompressed only when gzip was requested and the server's Content-Encoding
        // lists gzip; otherwise it is read as is.
        if (this.gzipEnabled)
        {
          Header contentEncoding = entity.getContentEncoding();
          if (contentEncoding != null)
          {
            HeaderElement[] codecs = contentEncoding.getElements();
            if (codecs != null)
            {
              for (HeaderElement codec : codecs)
              {
                if ((codec != null) && (codec.getName().equalsIgnoreCase("gzip")))
                {
                  instream = new GZIPInputStream(entity.getContent());
                  break;
                }
              }
            }
          }
        }
        if (instream == null)
          instream = entity.getContent();
        body = StringUtil.convertStreamToString(instream);
        instream.close();
      }
      // The body stays null when the response has no entity.
      response.setResponse(body);
      // All headers are copied so retryAfter and getHeader can read them.
      Header[] headers = httpResponse.getAllHeaders();
      if ((headers != null) && (headers.length > 0))
      {
        for (int i = 0; i < headers.length; i++)
          response.addHeader(headers[i].getName(), headers[i].getValue());
      }
    }
    catch (ClientProtocolException e)
    {
      Log.e(TAG, "executeRequest", e);
    }
    catch (IOException e)
    {
      Log.e(TAG, "executeRequest", e);
    }
    return response;
  }

  // Retry-After may be given in seconds or as an HTTP date; result is in milliseconds, never negative
  private long retryAfter(Response response)
  {
    // Only the first Retry-After header is used. Examples: "30" gives 30000; a date 90 seconds
    // ahead gives about 90000; "-5", a past date, or text matching neither form gives 0.
    long result = 0L;
    if (response.getHeaders() != null)
    {
      String value = null;
      for (NameValuePair header : response.getHeaders())
      {
        if ("Retry-After".equalsIgnoreCase(header.getName()))
        {
          value = header.getValue();
          break;
        }
      }
      if (value != null)
      {
        try
        {
          // parseLong rejects surrounding spaces, so such a value goes to the date parser.
          result = 1000L * Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
          try
          {
            // Date form. The pattern uses the US locale, so day and month names are parsed in
            // English.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            Date date = format.parse(value);
            if (date != null)
              result = date.getTime() - System.currentTimeMillis();
          }
          catch (ParseException parseException)
          {
            Log.d(TAG, "failed to parse Retry-After response header: " + value, e);
          }
        }
        // Clamping means a pause only starts for a strictly positive delay.
        if (result < 0L)
          return 0L;
      }
    }
    return result;
  }

  /**
   * Mutable result of execute; setters return this so calls can be chained.
   */
  public class Response
  {
    protected int code;
    /**
     * Kept in arrival order; names may repeat.
     */
    protected List<NameValuePair> headers = new LinkedList<NameValuePair>();
    protected String message;
    protected String response;

    public Response()
    {
    }

    public Response addHeader(String name, String value)
    {
      this.headers.add(new BasicNameValuePair(name, value));
      return this;
    }

    public Response setCode(int code)
    {
      this.code = code;
      return this;
    }

    public Response setMessage(String message)
    {
      this.message = message;
      return this;
    }

    public Response setResponse(String response)
    {
      this.response = response;
      return this;
    }

    public List<NameValuePair> getHeaders()
    {
      return this.headers;
    }

    /**
     * Matches names ignoring case and returns the first value, or null when none matches or
     * StringUtil.isEmpty reports the name empty.
     */
    public String getHeader(String name)
    {
      String value = null;
      if (!StringUtil.isEmpty(name))
      {
        Iterator<NameValuePair> iterator = this.headers.iterator();
        while (iterator.hasNext())
        {
          NameValuePair header = iterator.next();
          if (header.getName().equalsIgnoreCase(name))
          {
            value = header.getValue();
            break;
          }
        }
      }
      return value;
    }

    public int getCode()
    {
      return this.code;
    }

    public String getMessage()
    {
      return this.message;
    }

    public String getResponse()
    {
      return this.response;
    }

    /**
     * JSON-like text for logging; fields are inserted verbatim without escaping.
     */
    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{\n\t\"code\" : \"" + this.code + "\",\n\t\"message\" : \"" + this.message + "\",\n\t\"response\" : \"" + this.response + "\",\n\t\"headers\" : {\n");
      Iterator<NameValuePair> iterator = this.headers.iterator();
      while (iterator.hasNext())
      {
        NameValuePair header = iterator.next();
        buffer.append("\t\t\"" + header.getName() + "\" : \"" + header.getValue() + "\",\n");
      }
      buffer.append("\t}\n}\n");
      return buffer.toString();
    }
  }

  /**
   * Describes one call; setters return this for chaining, and the method defaults to GET.
   */
  public class Request
  {
    protected List<NameValuePair> headers = new LinkedList<NameValuePair>();
    protected HttpMethod method = HttpMethod.GET;
    /**
     * Used only when the method is GET; a POST ignores them.
     */
    protected List<NameValuePair> params = new LinkedList<NameValuePair>();
    /**
     * Used only when the method is POST.
     */
    protected String postBody;
    /**
     * Used as given; for GET the query is appended directly after it.
     */
    protected String url;

    public Request()
    {
    }

    public Request addParam(String name, String value)
    {
      this.params.add(new BasicNameValuePair(name, value));
      return this;
    }

    public Request addHeader(String name, String value)
    {
      this.headers.add(new BasicNameValuePair(name, value));
      return this;
    }

    public Request setPostBody(String postBody)
    {
      this.postBody = postBody;
      return this;
    }

    public Request setMethod(Web.HttpMethod method)
    {
      this.method = method;
      return this;
    }

    public Request setUrl(String url)
    {
      this.url = url;
      return this;
    }

    public List<NameValuePair> getParams()
    {
      return this.params;
    }

    public List<NameValuePair> getHeaders()
    {
      return this.headers;
    }

    public String getPostBody()
    {
      return this.postBody;
    }

    public Web.HttpMethod getMethod()
    {
      return this.method;
    }

    public String getUrl()
    {
      return this.url;
    }

    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("{\n\t\"method\" : \"" + this.method + "\",\n");
      buffer.append("\t\"url\" : \"" + this.url + "\",\n");
      buffer.append("\t\"postBody\" : \"" + this.postBody + "\",\n");
      buffer.append("\t\"params\" : {\n");
      for (NameValuePair param : this.params)
        buffer.append("\t\t\"" + param.getName() + "\" : \"" + param.getValue() + "\",\n");
      buffer.append("\t},\n\t\"headers\" : {\n");
      for (NameValuePair header : this.headers)
        buffer.append("\t\t\"" + header.getName() + "\" : \"" + header.getValue() + "\",\n");
      buffer.append("\t}\n}\n");
      return buffer.toString();
    }
  }

  /**
   * before may still change the Request, since it runs before the HTTP request is built; after
   * runs before Retry-After is read.
   */
  public static abstract interface Interceptor
  {
    public abstract void before(Web.Request request);

    public abstract void after(Web.Response response);
  }

  /**
   * Selects the branch taken in buildHttpRequest.
   */
  public static enum HttpMethod
  {
    GET,
    POST
  }
}
