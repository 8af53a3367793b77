// Stand-in for the device communication library's SrrRequest: an HTTP request (its URI relative to the
// service), the service identity it goes to, its time limit and the metric event to record into.
package amazon.communication.srr;

import amazon.communication.identity.EndpointIdentity;

import com.amazon.client.metrics.MetricEvent;

import org.apache.http.client.methods.HttpUriRequest;

public final class SrrRequest {
    private final HttpUriRequest mRequest;
    private final EndpointIdentity mEndpointIdentity;
    private final int mTimeout;
    private final MetricEvent mMetricEvent;

    private SrrRequest(Builder builder) {
        mRequest = builder.mRequest;
        mEndpointIdentity = builder.mEndpointIdentity;
        mTimeout = builder.mTimeout;
        mMetricEvent = builder.mMetricEvent;
    }

    public HttpUriRequest getRequest() {
        return mRequest;
    }

    public EndpointIdentity getEndpointIdentity() {
        return mEndpointIdentity;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public MetricEvent getMetricEvent() {
        return mMetricEvent;
    }

    public static final class Builder {
        private HttpUriRequest mRequest;
        private EndpointIdentity mEndpointIdentity;
        private int mTimeout;
        private MetricEvent mMetricEvent;
        private boolean mBuilt;

        public Builder setRequest(HttpUriRequest request) {
            mRequest = request;
            return this;
        }

        public Builder setEndpointIdentity(EndpointIdentity identity) {
            mEndpointIdentity = identity;
            return this;
        }

        public Builder setTimeout(int timeoutInMillis) {
            mTimeout = timeoutInMillis;
            return this;
        }

        public Builder setMetricEvent(MetricEvent metricEvent) {
            mMetricEvent = metricEvent;
            return this;
        }

        /**
         * @throws IllegalAccessException when this builder has already built its request
         */
        public SrrRequest build() throws IllegalAccessException {
            if (mBuilt) {
                throw new IllegalAccessException("SrrRequest already built");
            }
            mBuilt = true;
            return new SrrRequest(this);
        }
    }
}
