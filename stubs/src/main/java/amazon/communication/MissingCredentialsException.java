// Stand-in for the device communication library's MissingCredentialsException: the device has no credentials to sign a request with.
package amazon.communication;

public class MissingCredentialsException extends Exception {
    private static final long serialVersionUID = 1L;

    public MissingCredentialsException(String message) {
        super(message);
    }
}
