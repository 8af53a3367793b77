package com.amazon.geo.client.renderer.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathsTest {

    @Test
    public void inverseUndoesAModelviewProjection() {
        final double[] modelview = { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, -5, 7, -300, 1 };
        final float[] projection = { 2.4f, 0, 0, 0, 0, 3.2f, 0, 0, 0, 0, -1.01f, -1, 0, 0, -2.01f, 0 };
        final double[] mvp = new double[16];
        final double[] inverse = new double[16];
        Maths.multMatrices_dfd(modelview, projection, mvp);
        assertTrue(Maths.invertMatrix(mvp, inverse));

        final double[] point = { 12, -4, -20, 1 };
        final double[] clip = new double[4];
        final double[] back = new double[4];
        Maths.multVectorByMatrix(mvp, point, clip);
        Maths.multVectorByMatrix(inverse, clip, back);
        assertArrayEquals(point, back, 1e-9);

        assertFalse(Maths.invertMatrix(new double[16], inverse));
    }

    @Test
    public void interpolationClampsAndAnglesWrap() {
        assertEquals(15, Maths.interpolate(50, 0, 100, 10, 20), 1e-12);
        assertEquals(20, Maths.interpolate(500, 0, 100, 10, 20), 1e-12);
        assertEquals(1, Maths.interpolate(-1, 0, 2, 1, 0), 1e-12);
        assertEquals(0.15625, Maths.interpolateSmooth(25, 0, 100, 0, 1), 1e-12);
        assertEquals(-Math.PI / 2, Maths.normalizeAnglePI(3 * Math.PI / 2), 1e-12);
        assertEquals(Math.PI / 4, Maths.normalizeAnglePI(-7 * Math.PI / 4), 1e-12);

        final Vector3d axis = new Vector3d();
        axis.setRotatedXYAxis(-Math.PI / 2);
        assertEquals(1, axis.x, 1e-12);
        assertEquals(0, axis.y, 1e-12);
        assertEquals(Math.PI / 2, new Vector3d(0, 1, 0).angleZ(Vector3d.X_AXIS), 1e-12);
    }
}
