/*
 * Checks that Vector3f treats -0f and a 0.00000005f difference as equal, hash included, so a
 * HashSet finds such vectors.
 */
package com.amazon.geo.client.renderer.math;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class Vector3fTest {

    @Test
    public void aHashSetFindsAVectorEqualWithinEpsilon() {
        final Set<Vector3f> set = new HashSet<Vector3f>();
        set.add(new Vector3f(0f, 1f, 2f));
        assertTrue(set.contains(new Vector3f(-0f, 1f, 2f)));
        assertTrue(set.contains(new Vector3f(0.00000005f, 1f, 2f)));
    }
}
