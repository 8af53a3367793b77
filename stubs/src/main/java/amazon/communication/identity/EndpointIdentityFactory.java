// Stand-in for the device communication library's EndpointIdentityFactory.
package amazon.communication.identity;

public final class EndpointIdentityFactory {
    private EndpointIdentityFactory() {
    }

    public static EndpointIdentity createServiceIdentity(String serviceName) {
        return new EndpointIdentity(serviceName);
    }
}
