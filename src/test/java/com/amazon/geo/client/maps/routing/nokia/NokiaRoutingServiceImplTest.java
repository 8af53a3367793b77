/*
 * Calls the routing service class directly, outside any activity, against the local RoutingServer.
 * Its requests are recorded as parameter maps. Resources come through CachingMapsResources, so a
 * test can override the app code string. The tests check how often the service retries, which mode
 * and time parameters it sends, and when it throws FailedToRouteException.
 */
package com.amazon.geo.client.maps.routing.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.location.Address;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.CachingMapsResources;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.FailedToRouteException;
import com.amazon.geo.client.maps.routing.PublicTransitTime;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.stubs.server.RoutingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NokiaRoutingServiceImplTest {
    private static final PlaceAddress HOME = at(47.600, -122.330);
    private static final PlaceAddress WORK = at(47.660, -122.200);

    private CachingMapsResources mResources;

    @Before
    public void setUp() {
        // The server is started and its recorded requests cleared, so counts and lastRequest cover
        // only this test.
        RoutingServer.start();
        RoutingServer.clear();
        // The cast is needed for setString, which the key test uses to replace the app code.
        mResources = (CachingMapsResources) Required.from(RuntimeEnvironment.getApplication(), MapsResources.class);
    }

    private static PlaceAddress at(double latitude, double longitude) {
        final Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new PlaceAddress(address);
    }

    private NokiaRoutingServiceImpl service() {
        final Application app = RuntimeEnvironment.getApplication();
        // Each test builds a fresh service from the application's locale override, key manager and
        // these resources, with null as the last argument.
        return new NokiaRoutingServiceImpl(Required.from(app, LocaleOverride.class),
                Required.from(app, KeyManager.class), mResources, null);
    }

    private static Map<String, String> lastRequest() {
        final List<Map<String, String>> requests = RoutingServer.requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void rejectedKeysAreRefreshedOnceThenTheRouteFails() throws Exception {
        // With a wrong app code the first request is rejected and the keys are refreshed once. The
        // second request fails too, giving exactly two requests before the exception.
        mResources.setString(R.string.routing_security_app_code, "not-the-code");
        try {
            service().calculateRoute(HOME, WORK, TransportationMode.DRIVE, 0, null);
            fail();
        } catch (FailedToRouteException expected) {
            assertEquals(2, RoutingServer.requests().size());
        }
    }

    @Test
    public void errorObjectOfTheServerFailsTheRoute() throws Exception {
        try {
            // The end point has HOME's own coordinates, and the server answers with an error
            // object. The walking mode string is still sent before the failure.
            service().calculateRoute(HOME, at(47.600, -122.330), TransportationMode.WALK, 0, null);
            fail();
        } catch (FailedToRouteException expected) {
            assertEquals("fastest;pedestrian;traffic:disabled", lastRequest().get("mode"));
        }
    }

    @Test
    public void arriveByIsSentAsTheArrivalTime() throws Exception {
        final Date arrival = new Date(1765800000000L);
        // An arrive-by constraint returns two routes, sends the formatted arrival date, and sends
        // no departure key.
        assertEquals(2, service().calculateRoute(HOME, WORK, TransportationMode.TRANSIT, 1,
                new PublicTransitTime(PublicTransitTime.Constraint.ARRIVE_BY, arrival)).getResponse().getRoute().size());

        assertEquals(NokiaUtils.getNokiaDateTime(arrival), lastRequest().get("arrival"));
        assertFalse(lastRequest().containsKey("departure"));
    }
}
