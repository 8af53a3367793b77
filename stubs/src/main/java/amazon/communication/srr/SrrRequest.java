// Stand-in for the device communication library's SrrRequest: an HTTP request (its URI relative to the
// service), the service identity it goes to and its time limit; the metric event to record into is ignored.
package amazon.communication.srr;

import amazon.communication.identity.EndpointIdentity;

import com.amazon.client.metrics.MetricEvent;

import org.apache.http.client.methods.HttpUriRequest;

public final class SrrRequest {
    private final HttpUriRequest mRequest;
    private final EndpointIdentity mEndpointIdentity;
    private final int mTimeout;

    private SrrRequest(Builder builder) {
        mRequest = builder.mRequest;
        mEndpointIdentity = builder.mEndpointIdentity;
        mTimeout = builder.mTimeout;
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

    public static final class Builder {
        private HttpUriRequest mRequest;
        private EndpointIdentity mEndpointIdentity;
        private int mTimeout;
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
