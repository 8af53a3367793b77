/*
 * Sends synchronous SRR requests through one SrrManager to one EndpointIdentity, both fixed at
 * construction and shared by every call. The typed get and post build an SrrGetRequestProcessor or
 * SrrPostRequestProcessor from the resource, content type and metric, and let it convert bodies to
 * and from the given classes. The URI get and the stream post instead build a raw SrrRequest
 * around an HttpGet or HttpPost and return the HttpResponse unconverted. All four pass the
 * caller's timeout in milliseconds and MetricEvent through unchanged.
 */
package com.amazon.geo.maps.shared.tcomm;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.serialize.ObjectMapperFactory;
import amazon.communication.srr.SrrGetRequestProcessor;
import amazon.communication.srr.SrrManager;
import amazon.communication.srr.SrrPostRequestProcessor;
import amazon.communication.srr.SrrRequest;

import com.amazon.client.metrics.MetricEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

/**
 * Lightweight wrapper of {@link SrrManager} for marshaling objects.
 * It takes care of setting up SRR endpoints, targets, building SRR
 * GET/POST requests, and processing them.
 * 
 */

public class TCommSrrClient {
    
    /**
     * Makes every request; set once in the constructor and never replaced, so all calls on one
     * instance share this manager.
     */
    private final SrrManager mSrrManager;
    /**
     * Attached to every request this client builds; getEndpointIdentity exposes it so callers can
     * tell which target this client addresses.
     */
    private final EndpointIdentity mEndpointIdentity;
    
    /**
     * Creates an instance of TCommSrrClient using an SrrManager.
     * @param srrManager is the service that will make the SRR request
     * @param endpointIdentity defines the authentication target
     */
    public TCommSrrClient(SrrManager srrManager,EndpointIdentity endpointIdentity) {
        mSrrManager = srrManager;
        mEndpointIdentity = endpointIdentity;
    }
    
    public EndpointIdentity getEndpointIdentity() {
        return mEndpointIdentity;
    }
    
    /**
     * Builds a new processor per call, so nothing is kept between calls; the response body comes
     * back converted to clazz according to contentType.
     */
    public <TOutput> TOutput get(String resource,
                                 ObjectMapperFactory.ContentType contentType,
                                 Class<TOutput> clazz,
                                 int timeoutInMillis,
                                 MetricEvent metric)
            throws IllegalStateException, MissingCredentialsException, TimeoutException, RequestFailedException,
            IOException {
        final SrrGetRequestProcessor srrRequestProcessor = new SrrGetRequestProcessor(mSrrManager,
                                                                                      contentType,
                                                                                      mEndpointIdentity,
                                                                                      resource,
                                                                                      metric);
        return srrRequestProcessor.execute(clazz, timeoutInMillis);
    }
    
    /**
     * Unlike the typed get, takes a full URI and returns the raw HttpResponse, leaving status
     * checks and body reading to the caller.
     */
    public HttpResponse get(URI uri, int timeoutInMillis, MetricEvent metric) 
            throws MissingCredentialsException, TimeoutException, RequestFailedException {
        try {
            // A fresh builder is made on every call, which is why an IllegalAccessException from
            // it is handled below as an internal error.
            SrrRequest srrRequest = new SrrRequest.Builder().setRequest(new HttpGet(uri))
                                                         .setEndpointIdentity(mEndpointIdentity)
                                                         .setTimeout(timeoutInMillis)
                                                         .setMetricEvent(metric)
                                                         .build();
            // Returns whatever the manager returns, with no status check or retry in this method.
            return mSrrManager.makeRequestSync(srrRequest);
        }
        catch (IllegalAccessException ex) {
            // Rethrown as an unchecked AssertionError so this checked exception stays out of the
            // method's throws list; the original exception text is kept in the message.
            throw new AssertionError("New builder claims it was already built: " + ex.toString());
        }
    }
    
    /**
     * Posts input to resource and returns the reply converted to outClazz, using contentType for
     * both directions.
     */
    public <TInput, TOutput> TOutput post(String resource,
                                          ObjectMapperFactory.ContentType contentType,
                                          TInput input,
                                          Class<TInput> inClazz,
                                          Class<TOutput> outClazz,
                                          int timeoutInMillis,
                                          MetricEvent metric)
            throws IllegalStateException, MissingCredentialsException, TimeoutException, RequestFailedException,
            IOException {
        // The processor is typed by TInput, so only an input of that type can be handed to execute
        // below.
        final SrrPostRequestProcessor<TInput> srrRequestProcessor = new SrrPostRequestProcessor<TInput>(mSrrManager,
                                                                                                        contentType,
                                                                                                        mEndpointIdentity,
                                                                                                        resource,
                                                                                                        metric);
        return srrRequestProcessor.execute(input, outClazz, timeoutInMillis);
    }

    /**
     * Sends the stream as the request body and returns the raw HttpResponse; resource is used as
     * the request URI string, and the stream isn't closed here.
     */
    public HttpResponse post(String resource, InputStream input, long input_length, int timeoutInMillis,
            MetricEvent metric) throws MissingCredentialsException, TimeoutException, RequestFailedException {
        try {
            HttpPost httpPost = new HttpPost(resource);
    
            // input_length becomes the entity's content length; with Apache's InputStreamEntity a
            // negative value means the length is unknown.
            HttpEntity body = new InputStreamEntity(input, input_length);
            httpPost.setEntity(body);
    
            SrrRequest srrRequest = new SrrRequest.Builder().setRequest(httpPost)
                                                            .setEndpointIdentity(mEndpointIdentity)
                                                            .setTimeout(timeoutInMillis)
                                                            .setMetricEvent(metric)
                                                            .build();
            return mSrrManager.makeRequestSync(srrRequest);
        }
        catch (IllegalAccessException ex) {
            // Same handling as in the URI get: a builder failure becomes an AssertionError instead
            // of a checked exception.
            throw new AssertionError("New builder claims it was already built: " + ex.toString());
        }
    }
}
