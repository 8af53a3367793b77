// Stand-in for the device communication library's IRServiceEndpoint: where a service is reached and
// how (clear text or TLS, ports, timeout).
package amazon.communication.identity;

public interface IRServiceEndpoint {
    enum DirectConnection {
        REQUIRED
    }

    enum DataCompression {
        NOT_NEEDED
    }

    enum ClearTextConnection {
        ALLOWED,
        NOT_ALLOWED
    }

    String getHostname();

    String getDomain();

    ClearTextConnection getClearTextConnection();

    int getTimeout();

    Integer getHttpPort();

    Integer getHttpsPort();
}
