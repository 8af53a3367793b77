package com.amazon.geo.client.maps.search;

import static org.junit.Assert.fail;

import com.amazon.geo.client.maps.MapsStart;

import java.util.function.BooleanSupplier;

/**
 * Waiting for the app's background work (search requests, database reads) to reach the screen.
 */
final class SearchTests {
    private SearchTests() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MapsStart.idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("Timed out waiting for the app");
    }
}
