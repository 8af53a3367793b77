// Stand-in for the device communication library's HttpClientSrrManager: resolves the request's
// service identity to an endpoint, lets the signer sign the request, and sends it through the given
// Apache HttpClient to http://host:httpPort (https://host:httpsPort when the endpoint allows no clear
// text; a host that names its own port keeps it). The answer is read whole before it is returned.
package amazon.communication.srr;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;
import amazon.communication.authentication.RequestSigner;
import amazon.communication.identity.IRServiceEndpoint;
import amazon.communication.identity.IdentityResolver;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * The identity resolver must be set before any request; without it, or when it resolves to null,
 * each request fails with RequestFailedException. The connect timeout comes from the endpoint and
 * the read timeout from the request. Interrupted I/O, which includes socket timeouts, becomes
 * TimeoutException, and any other IOException becomes RequestFailedException.
 */
public class HttpClientSrrManager implements SrrManager {
    private final HttpClient mHttpClient;
    private final RequestSigner mRequestSigner;
    private IdentityResolver mIdentityResolver;

    public HttpClientSrrManager(HttpClient httpClient, RequestSigner requestSigner) {
        mHttpClient = httpClient;
        mRequestSigner = requestSigner;
    }

    public void setIdentityResolver(IdentityResolver identityResolver) {
        mIdentityResolver = identityResolver;
    }

    @Override
    public HttpResponse makeRequestSync(SrrRequest srrRequest)
            throws MissingCredentialsException, TimeoutException, RequestFailedException {
        final IRServiceEndpoint endpoint = mIdentityResolver == null ? null
                : mIdentityResolver.resolveServiceEndpoint(srrRequest.getEndpointIdentity());
        if (endpoint == null) {
            throw new RequestFailedException(
                    "No endpoint known for " + srrRequest.getEndpointIdentity());
        }
        final HttpUriRequest request = srrRequest.getRequest();
        if (mRequestSigner != null) {
            mRequestSigner.signRequest(request, srrRequest.getEndpointIdentity());
        }
        HttpConnectionParams.setConnectionTimeout(request.getParams(), endpoint.getTimeout());
        HttpConnectionParams.setSoTimeout(request.getParams(), srrRequest.getTimeout());
        try {
            final HttpResponse response = mHttpClient.execute(target(endpoint), request);
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (InterruptedIOException e) {
            throw new TimeoutException("No answer from " + endpoint + " in time", e);
        } catch (IOException e) {
            throw new RequestFailedException("Request to " + endpoint + " failed", e);
        }
    }

    private static HttpHost target(IRServiceEndpoint endpoint) {
        final boolean clearText =
                endpoint.getClearTextConnection() == IRServiceEndpoint.ClearTextConnection.ALLOWED;
        final String scheme = clearText ? "http" : "https";
        final String host = endpoint.getHostname();
        final int colon = host.lastIndexOf(':');
        if (colon > 0) {
            return new HttpHost(host.substring(0, colon),
                    Integer.parseInt(host.substring(colon + 1)), scheme);
        }
        final Integer port = clearText ? endpoint.getHttpPort() : endpoint.getHttpsPort();
        return new HttpHost(host, port == null ? -1 : port, scheme);
    }
}
