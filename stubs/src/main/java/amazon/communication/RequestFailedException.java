// Stand-in for the device communication library's RequestFailedException: a request that could not be made or answered.
package amazon.communication;

public class RequestFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestFailedException(String message) {
        super(message);
    }

    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
