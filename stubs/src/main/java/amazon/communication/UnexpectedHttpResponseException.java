// Stand-in for the device communication library's UnexpectedHttpResponseException: an answer with a
// status the caller does not accept; it keeps the response for its status and body.
package amazon.communication;

import org.apache.http.HttpResponse;

public class UnexpectedHttpResponseException extends RequestFailedException {
    private static final long serialVersionUID = 1L;

    private final transient HttpResponse mResponse;

    public UnexpectedHttpResponseException(HttpResponse response) {
        super("Unexpected HTTP response: " + response.getStatusLine());
        mResponse = response;
    }

    public HttpResponse getResponse() {
        return mResponse;
    }
}
