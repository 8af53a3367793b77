/*
 * Holds a plane as the equation normal·p + d = 0 and classifies points by the sign of that
 * expression. Distances are true lengths only once the normal has unit length.
 */
package com.amazon.geo.client.renderer.math;

public class Plane {
    public enum HalfSpace {
        ON_PLANE, NEGATIVE, POSITIVE
    }

    public final Vector3d normal;
    public double d;

    public Plane() {
        normal = new Vector3d();
        d = 0.0d;
    }

    /**
     * Stores the given vector itself, so setA, setB, setC and normalize also change the caller's
     * vector.
     */
    public Plane(Vector3d normal, double d) {
        this.normal = normal;
        this.d = d;
    }

    public double distanceToPoint(Vector3d vec) {
        return normal.dot(vec) + d;
    }

    public double distanceToPointXY(Vector3d vec) {
        return normal.x * vec.x + normal.y * vec.y + d;
    }

    /**
     * Only an exact 0 is ON_PLANE; no tolerance is applied.
     */
    public HalfSpace getHalfSpaceOfPoint(Vector3d vec) {
        double distance = distanceToPoint(vec);

        if (distance < 0.0d) {
            return HalfSpace.NEGATIVE;
        } else if (distance > 0.0d) {
            return HalfSpace.POSITIVE;
        }

        return HalfSpace.ON_PLANE;
    }

    /**
     * The magnitude is read before normal.normalize() runs, so d is divided by the original
     * length: a normal (0,0,2) with d 4 gives d 2.
     */
    public void normalize() {
        double magnitude = normal.magnitude();
        normal.normalize();
        d /= magnitude;
    }

    public double getA() {
        return normal.x;
    }

    public double getB() {
        return normal.y;
    }

    public double getC() {
        return normal.z;
    }

    public double getD() {
        return d;
    }

    public void setA(double a) {
        normal.x = a;
    }

    public void setB(double b) {
        normal.y = b;
    }

    public void setC(double c) {
        normal.z = c;
    }

    public void setD(double d) {
        this.d = d;
    }
}
