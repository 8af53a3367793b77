// Stand-in for the device communication library's RequestSigner: adds the device's credentials to a
// request before it is sent.
package amazon.communication.authentication;

import amazon.communication.MissingCredentialsException;
import amazon.communication.identity.EndpointIdentity;

import org.apache.http.HttpRequest;

public interface RequestSigner {
    void signRequest(HttpRequest request, EndpointIdentity identity)
            throws MissingCredentialsException;
}
