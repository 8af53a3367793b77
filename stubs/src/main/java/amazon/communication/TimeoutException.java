// Stand-in for the device communication library's TimeoutException: no connection or no answer
// within the request's time limit.
package amazon.communication;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
