// Stand-in for the device communication library's SrrGetRequestProcessor: GETs a resource of a
// service through an SrrManager and reads the 2xx answer's body as an object of the given class.
package amazon.communication.srr;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;
import amazon.communication.UnexpectedHttpResponseException;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.serialize.ObjectMapperFactory;

import com.amazon.client.metrics.MetricEvent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SrrGetRequestProcessor {
    private final SrrManager mSrrManager;
    private final ObjectMapperFactory.ContentType mContentType;
    private final EndpointIdentity mIdentity;
    private final String mResource;
    private final MetricEvent mMetricEvent;

    public SrrGetRequestProcessor(SrrManager srrManager,
            ObjectMapperFactory.ContentType contentType, EndpointIdentity identity,
            String resource, MetricEvent metricEvent) {
        mSrrManager = srrManager;
        mContentType = contentType;
        mIdentity = identity;
        mResource = resource;
        mMetricEvent = metricEvent;
    }

    public <T> T execute(Class<T> clazz, int timeoutInMillis) throws MissingCredentialsException,
            TimeoutException, RequestFailedException, IOException {
        return read(send(mSrrManager, new HttpGet(mResource), mIdentity, timeoutInMillis,
                mMetricEvent), mContentType, clazz);
    }

    static HttpResponse send(SrrManager manager, HttpUriRequest request, EndpointIdentity identity,
            int timeoutInMillis, MetricEvent metricEvent) throws MissingCredentialsException,
            TimeoutException, RequestFailedException {
        try {
            final HttpResponse response = manager.makeRequestSync(new SrrRequest.Builder()
                    .setRequest(request).setEndpointIdentity(identity).setTimeout(timeoutInMillis)
                    .setMetricEvent(metricEvent).build());
            final int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status > 299) {
                throw new UnexpectedHttpResponseException(response);
            }
            return response;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T read(HttpResponse response, ObjectMapperFactory.ContentType contentType,
            Class<T> clazz) throws IOException {
        return ObjectMapperFactory.getObjectMapper(contentType)
                .readValue(response.getEntity().getContent(), clazz);
    }
}
