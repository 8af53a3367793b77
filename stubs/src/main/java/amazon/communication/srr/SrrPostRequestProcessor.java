// Stand-in for the device communication library's SrrPostRequestProcessor: writes an object as the
// body of a POST to a resource of a service and reads the 2xx answer's body as an object.
package amazon.communication.srr;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.serialize.ObjectMapperFactory;

import com.amazon.client.metrics.MetricEvent;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class SrrPostRequestProcessor<TInput> {
    private final SrrManager mSrrManager;
    private final ObjectMapperFactory.ContentType mContentType;
    private final EndpointIdentity mIdentity;
    private final String mResource;
    private final MetricEvent mMetricEvent;

    public SrrPostRequestProcessor(SrrManager srrManager,
            ObjectMapperFactory.ContentType contentType, EndpointIdentity identity,
            String resource, MetricEvent metricEvent) {
        mSrrManager = srrManager;
        mContentType = contentType;
        mIdentity = identity;
        mResource = resource;
        mMetricEvent = metricEvent;
    }

    public <TOutput> TOutput execute(TInput input, Class<TOutput> outClazz, int timeoutInMillis)
            throws MissingCredentialsException, TimeoutException, RequestFailedException,
            IOException {
        final HttpPost post = new HttpPost(mResource);
        post.setEntity(new ByteArrayEntity(
                ObjectMapperFactory.getObjectMapper(mContentType).writeValueAsBytes(input)));
        return SrrGetRequestProcessor.read(SrrGetRequestProcessor.send(mSrrManager, post,
                mIdentity, timeoutInMillis, mMetricEvent), mContentType, outClazz);
    }
}
