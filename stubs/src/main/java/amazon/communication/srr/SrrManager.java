// Stand-in for the device communication library's SrrManager: sends one request to the service its
// endpoint identity names and returns the whole answer.
package amazon.communication.srr;

import amazon.communication.MissingCredentialsException;
import amazon.communication.RequestFailedException;
import amazon.communication.TimeoutException;

import org.apache.http.HttpResponse;

public interface SrrManager {
    HttpResponse makeRequestSync(SrrRequest request)
            throws MissingCredentialsException, TimeoutException, RequestFailedException;
}
