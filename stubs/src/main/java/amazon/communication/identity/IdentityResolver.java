// Stand-in for the device communication library's IdentityResolver: finds the endpoint (host, ports,
// connection rules) of a service identity; null when it knows none.
package amazon.communication.identity;

public interface IdentityResolver {
    IRServiceEndpoint resolveServiceEndpoint(EndpointIdentity identity);
}
