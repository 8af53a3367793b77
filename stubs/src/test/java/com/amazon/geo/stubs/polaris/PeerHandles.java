// Stand-in for the native renderer library "polaris".
package com.amazon.geo.stubs.polaris;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native renderer library "polaris": hands out the non-zero handles that its
 * native peers (overlays, labels, buttons, layers) would be known by. Nothing is drawn.
 */
final class PeerHandles {

    private static final AtomicLong sNext = new AtomicLong();

    private PeerHandles() {}

    static long next() {
        return sNext.incrementAndGet();
    }
}
