package com.amazon.geo.maps.network;

import amazon.communication.identity.IRServiceEndpoint;

import com.amazon.communication.ir.IRServiceEndpointImpl;

import java.util.HashMap;
import java.util.Map;

public class MapsEndpoint extends IRServiceEndpointImpl {
  public static final String USAMAZON = "USAmazon";

  /**
   * Several stage names share one Domain, e.g. "beta", "test" and "integ" all give TEST. Lookup is
   * an exact, case-sensitive key match, and any other name is rejected by instance().
   */
  private static final Map<String, Domain> DOMAIN_MAP = new HashMap<String, Domain>() {
    {
      put("desktop", Domain.DESKTOP);
      put("local", Domain.DESKTOP);

      put("desktop-apollo", Domain.DESKTOP_APOLLO);

      put("beta", Domain.TEST);
      put("test", Domain.TEST);
      put("integ", Domain.TEST);

      put("gamma", Domain.PREPROD);
      put("master", Domain.PREPROD);
      put("preprod", Domain.PREPROD);

      put("prod", Domain.PROD);
      put("live", Domain.PROD);
    }
  };

  private static final Map<Domain, EndpointInfo> MLS_DOMAIN_ENDPOINT_MAP =
      new HashMap<Domain, EndpointInfo>() {
    {
      put(Domain.DESKTOP, EndpointInfo.MLS_DESKTOP);
      put(Domain.DESKTOP_APOLLO, EndpointInfo.MLS_DESKTOP_APOLLO);

      put(Domain.TEST, EndpointInfo.MLS_TEST);
      put(Domain.PREPROD, EndpointInfo.MLS_PREPROD);
      put(Domain.PROD, EndpointInfo.MLS_PROD);
    }
  };

  /**
   * Only TEST, PREPROD and PROD have a CAP endpoint, so a desktop domain has no entry for
   * CAP_SERVICE.
   */
  private static final Map<Domain, EndpointInfo> CAP_DOMAIN_ENDPOINT_MAP =
      new HashMap<Domain, EndpointInfo>() {
    {
      put(Domain.TEST, EndpointInfo.CAP_TEST);
      put(Domain.PREPROD, EndpointInfo.CAP_PREPROD);
      put(Domain.PROD, EndpointInfo.CAP_PROD);
    }
  };

  /**
   * Static fields initialize in textual order, so this map must stay below the two maps it holds
   * or it would store nulls.
   */
  private static final Map<Service, Map<Domain, EndpointInfo>> SERVICE_DOMAIN_MAP =
      new HashMap<Service, Map<Domain, EndpointInfo>>() {
    {
      put(Service.MLS_SERVICE, MLS_DOMAIN_ENDPOINT_MAP);
      put(Service.CAP_SERVICE, CAP_DOMAIN_ENDPOINT_MAP);
    }
  };

  /**
   * Enumeration of the Maps Domains
   */
  private enum Domain {
    /* development */
    DESKTOP,
    DESKTOP_APOLLO,
    TEST, /* test integration */
    PREPROD, /* pre-prod */
    PROD, /* production */
  }

  public enum Service {
    MLS_SERVICE,
    CAP_SERVICE;
  }

  // Endpoints and port mapping.
  private enum EndpointInfo {
    /* development desktop */
    MLS_DESKTOP("localhost", 9810, 9811),
    MLS_DESKTOP_APOLLO("localhost", 8080, 8443),

    /* integ */
    MLS_TEST("location-test.example", 80, 443),
    MLS_PREPROD("location-preprod.example", 80, 443),
    /* live */
    MLS_PROD("location-prod.example", 80, 443),

    /* integ and beta has the same endpoint */
    CAP_TEST("address-preprod.example", 80, 443),
    CAP_PREPROD("address-preprod.example", 80, 443),
    /* live */
    CAP_PROD("address-prod.example", 80, 443),
    ;

    private final String mEndpoint;
    private final int mUnsecurePort;
    private final int mSecurePort;

    /**
     * Construct an EndpointInfo entry.
     *
     */
    EndpointInfo(final String url, final int unsecurePort, final int securedPort) {
      mEndpoint = url;
      mUnsecurePort = unsecurePort;
      mSecurePort = securedPort;
    }

    /**
     * @return service endpoint
     */
    public final String getEndpoint() {
      return mEndpoint;
    }

    /**
     * @return insecure port number
     */
    public final int getUnsecuredPort() {
      return mUnsecurePort;
    }

    /**
     * @return secure port number
     */
    public final int getSecuredPort() {
      return mSecurePort;
    }
  }

  /**
   * Constructs the endpoint using default connection/communication parameters.
   *
   * @param hostname The host to connect to
   * @param domain Domain value sent to IR on resolving of particular realm
   * @param realm Realms value consumed by IR for routing request to particular realm
   * @param httpPort http port number to connect to
   * @param httpsPort https port number to connect to
   */
  public MapsEndpoint(final String hostname, final String domain, final String realm,
      final Integer httpPort, final Integer httpsPort, final int timeout) {
    // Clear text is never allowed here, a direct connection is required and compression is off.
    super(hostname, domain, realm, IRServiceEndpoint.DirectConnection.REQUIRED,
        IRServiceEndpoint.DataCompression.NOT_NEEDED,
        IRServiceEndpoint.ClearTextConnection.NOT_ALLOWED, timeout, httpPort, httpsPort);
  }

  /**
   * Constructs the endpoint using default connection/communication parameters.
   *
   * @param hostname The host to connect to
   * @param domain Domain value sent to IR on resolving of particular realm
   * @param realm Realms value consumed by IR for routing request to particular realm
   * @param httpPort http port number to connect to
   * @param httpsPort https port number to connect to
   * @param useHttp if HTTP should be used instead of HTTPS
   */
  public MapsEndpoint(final String hostname, final String domain, final String realm,
      final Integer httpPort, final Integer httpsPort, final boolean useHttp, final int timeout) {
    // useHttp changes only the clear-text permission; both ports are still passed on unchanged.
    super(hostname, domain, realm, IRServiceEndpoint.DirectConnection.REQUIRED,
        IRServiceEndpoint.DataCompression.NOT_NEEDED, useHttp ?
            IRServiceEndpoint.ClearTextConnection.ALLOWED :
            IRServiceEndpoint.ClearTextConnection.NOT_ALLOWED,
            timeout, httpPort, httpsPort);
  }

  /**
   * Only realm "USAmazon" is accepted, and a null realm fails the equals check. The raw domain
   * string, not the Domain value, goes to the endpoint, so "live" is sent as "live".
   */
  public static MapsEndpoint instance(String domain, String realm, int timeout, Service service) {
    if (!USAMAZON.equals(realm)) {
      throw new IllegalArgumentException(realm + " is not supported");
    }

    Domain d = DOMAIN_MAP.get(domain);
    if (d == null) {
      throw new IllegalArgumentException(domain + " is not supported");
    }

    // service must be non-null, and the domain must have an entry for that service.
    EndpointInfo info = SERVICE_DOMAIN_MAP.get(service).get(d);
    if (info == null) {
      throw new IllegalArgumentException(domain + " is not supported for " + service);
    }

    return new MapsEndpoint(info.getEndpoint(), domain, realm,
        info.getUnsecuredPort(), info.getSecuredPort(), timeout);
  }
}
