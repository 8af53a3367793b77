// Stand-in for the device communication library's EndpointIdentity: names the service a request is
// meant for.
package amazon.communication.identity;

public class EndpointIdentity {
    private final String mServiceName;

    EndpointIdentity(String serviceName) {
        mServiceName = serviceName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EndpointIdentity
                && mServiceName.equals(((EndpointIdentity) other).mServiceName);
    }

    @Override
    public int hashCode() {
        return mServiceName.hashCode();
    }

    @Override
    public String toString() {
        return "service:" + mServiceName;
    }
}
