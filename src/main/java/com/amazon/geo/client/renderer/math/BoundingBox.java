/*
 * Holds an axis-aligned box as six doubles in planes, indexed by the LEFT to CEILING constants,
 * and answers containment, overlap and ray-hit queries against it. Center, width and height are
 * derived from the sides on each call, so the setters and scaleBy only write into planes. Boxes
 * are built with a zero floor and ceiling unless they are copied or given explicit z values. The
 * frustum-distance fields are not computed here; they are carried through the Parcel and JSON
 * round trips, whose write and read orders must stay in step.
 */
package com.amazon.geo.client.renderer.math;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Representation of a bounding box.
 */
public class BoundingBox implements Parcelable, Jsonable {
    /**
     * Six entries addressed by the constants below: x bounds in LEFT/RIGHT, y bounds in BOTTOM/TOP
     * and z bounds in FLOOR/CEILING.
     */
    public double[] planes;
    /**
     * -1 marks the cached frustum distances as belonging to no frame; the constructors,
     * setDimensions and resetFrustumDistances set it.
     */
    public long distanceFrame;
    public boolean distancesValid;
    public int planeLastOutside;
    public double[] positiveDistanceFromPlanes;
    public double[] negativeDistanceFromPlanes;

    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    public final static int BOTTOM = 2;
    public final static int TOP = 3;
    public final static int FLOOR = 4;
    public final static int CEILING = 5;

	/**
	 * Allocates a fresh planes array, so a box built this way shares no storage; z is flattened to
	 * 0 and no frame is cached.
	 */
	private void doInitLevel1(double left, double right, double bottom, double top) {
        planes = new double[6];
        planes[LEFT] = left;
        planes[RIGHT] = right;
        planes[BOTTOM] = bottom;
        planes[TOP] = top;
        planes[FLOOR] = 0.0f;
        planes[CEILING] = 0.0f;

        this.distanceFrame = -1;
    }

    /**
     * Keeps the given array itself rather than a copy, so it needs at least six entries. Its FLOOR
     * and CEILING slots are zeroed in the caller's array too, and later edits on either side show
     * through.
     */
    public BoundingBox(double[] dim) {
        this.planes = dim;

        this.planes[FLOOR] = 0.0;
        this.planes[CEILING] = 0.0;
        this.distanceFrame = -1;
    }

    public BoundingBox(double left, double right, double bottom, double top) {
        this.doInitLevel1(left, right, bottom, top);
    }

    /**
     * Copies the six plane values into a new array; the distance cache fields are not copied and
     * start out reset.
     */
    public BoundingBox(BoundingBox copy) {
        this.doInitLevel1(copy.getLeft(), copy.getRight(), copy.getBottom(), copy.getTop());
        planes[FLOOR] = copy.planes[FLOOR];
        planes[CEILING] = copy.planes[CEILING];
    }

    /**
     * Treats x and y as the center and w and h as full extents: x = 10 with w = 4 gives left 8 and
     * right 12.
     */
    public static BoundingBox fromRectangle(double x, double y, double w, double h) {
        final double left = x - w / 2.0;
        final double right = x + w / 2.0;
        final double bottom = y - h / 2.0;
        final double top = y + h / 2.0;

        return new BoundingBox(left, right, bottom, top);
    }

    public static BoundingBox fromSquare(double x, double y, double w) {
        final double left = x - w / 2.0;
        final double right = x + w / 2.0;
        final double bottom = y - w / 2.0;
        final double top = y + w / 2.0;

        return new BoundingBox(left, right, bottom, top);
    }

    /**
     * Unlike setDimensions, leaves z and the distance cache fields untouched.
     */
    public void setSides(double left, double right, double bottom, double top) {
        planes[LEFT] = left;
        planes[RIGHT] = right;
        planes[BOTTOM] = bottom;
        planes[TOP] = top;
    }

    /**
     * Each try writes its candidate hit into tmpIntersect, so on true it holds the accepted point;
     * all three temporaries are overwritten as scratch space. The order is fixed: floor, then
     * ceiling, then the minimum-x and minimum-y faces through the (LEFT, BOTTOM) corner, then the
     * maximum-x and maximum-y faces through (RIGHT, TOP).
     */
    public boolean intersectsRay(Vector3d dir, Vector3d origin, Vector3d tmpIntersect,
            Vector3d tmpPoint, Vector3d tmpNormal) {
        // Tests the faces of the box one after another and stops at the first
        // one whose intersection point lies inside the box.
        boolean any = false;

        tmpPoint.x = planes[LEFT];
        tmpPoint.y = planes[BOTTOM];
        tmpPoint.z = planes[FLOOR];
        tmpNormal.x = 0.0;
        tmpNormal.y = 0.0;
        tmpNormal.z = 1.0;
        any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
        if (any) {
            any = containsPoint(tmpIntersect);
        }

        if (!any) {
            // Keeps the same normal and x/y corner as the floor test; only the height of the plane
            // changes.
            tmpPoint.z = planes[CEILING];

            any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
            if (any) {
                any = containsPoint(tmpIntersect);
            }
        }

        if (!any) {
            tmpNormal.x = -1.0;
            tmpNormal.y = 0.0;
            tmpNormal.z = 0.0;
            any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
            if (any) {
                any = containsPoint(tmpIntersect);
            }
        }

        if (!any) {
            tmpNormal.x = 0.0;
            tmpNormal.y = -1.0;
            tmpNormal.z = 0.0;
            any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
            if (any) {
                any = containsPoint(tmpIntersect);
            }
        }

        if (!any) {
            // Switches the reference point to the opposite corner so the +x and +y faces pass
            // through RIGHT and TOP.
            tmpPoint.x = planes[RIGHT];
            tmpPoint.y = planes[TOP];
            tmpPoint.z = 0.0;

            tmpNormal.x = 1.0;
            tmpNormal.y = 0.0;
            tmpNormal.z = 0.0;
            any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
            if (any) {
                any = containsPoint(tmpIntersect);
            }
        }

        if (!any) {
            tmpNormal.x = 0.0;
            tmpNormal.y = 1.0;
            tmpNormal.z = 0.0;
            any = dir.intersectPlane(origin, tmpPoint, tmpNormal, tmpIntersect);
            if (any) {
                any = containsPoint(tmpIntersect);
            }
        }

        return any;
    }

    /**
     * All six bounds are inclusive, so a point on a face counts. With the default zero floor and
     * ceiling, only points with z exactly 0 pass.
     */
    public boolean containsPoint(Vector3d p) {
        if (planes[LEFT] <= p.x && planes[RIGHT] >= p.x) {
            if (planes[BOTTOM] <= p.y && planes[TOP] >= p.y) {
                if (planes[FLOOR] <= p.z && planes[CEILING] >= p.z) {
                    return true;
                }
            }
        }
        return false; // p is out of bounds
    }

    /**
     * Compares only the four x/y sides; z is ignored, and coinciding edges still count as
     * contained.
     */
    public boolean containsBox(BoundingBox input) {
        final double left = input.getLeft();
        final double right = input.getRight();
        final double bottom = input.getBottom();
        final double top = input.getTop();

        if (planes[BOTTOM] <= bottom
                && planes[LEFT] <= left
                && planes[TOP] >= top
                && planes[RIGHT] >= right) {
            return true;
        }

        return false;
    }

    /**
     * Compares centers: the boxes meet when the center gap on each axis is at most the half-sum of
     * their extents. Boxes [0,2] and [2,4] on x have centers 1 and 3, a gap of 2 and a half-sum of
     * (2+2)/2 = 2, so touching edges count as intersecting. z is not checked.
     */
    public boolean intersectsBox(BoundingBox input) {
        final double dx = Math.abs(input.getX() - getX());
        final double dy = Math.abs(input.getY() - getY());

        if ((dx <= (getWidth() + input.getWidth()) / 2.0f)
                && (dy <= (getHeight() + input.getHeight()) / 2.0f)) {
            return true;
        }
        return false;
    }

    public double getLeft() {
        return planes[LEFT];
    }

    /**
     * Copies the first six values of dim into the existing array, so dim needs at least six
     * entries and later edits to dim do not reach this box.
     */
    public void setDimensions(double[] dim) {
    	for (int i=0; i<6; i++) {
    		planes[i] = dim[i];
    	}
        distanceFrame = -1;
        distancesValid = false;
    }

    /**
     * Scales about the current center on x and y only: center 5, width 4 and scale 0.5 give sides
     * 4 and 6. The distance cache is not reset.
     */
    public void scaleBy(float scale) {
        final double x = getX();
        final double y = getY();
        final double w = getWidth();
        final double h = getHeight();
        planes[LEFT] = x - (w / 2.0 * scale);
        planes[RIGHT] = x + (w / 2.0 * scale);
        planes[BOTTOM] = y - (h / 2.0 * scale);
        planes[TOP] = y + (h / 2.0 * scale);
    }

    @Override
    public String toString() {
        return "[left: " + getLeft()
                + ", right: " + getRight()
                + ", bottom: " + getBottom()
                + ", top: " + getTop()
                + ", zmin: " + getZMin()
                + ", zmax: " + getZMax()
                + "]";
    }

    public void setLeft(double left) {
        this.planes[LEFT] = left;
    }

    public double getRight() {
        return planes[RIGHT];
    }

    public void setRight(double right) {
        this.planes[RIGHT] = right;
    }

    public double getTop() {
        return planes[TOP];
    }

    public void setTop(double top) {
        this.planes[TOP] = top;
    }

    public double getBottom() {
        return planes[BOTTOM];
    }

    public void setBottom(double bottom) {
        this.planes[BOTTOM] = bottom;
    }

    public double getX() {
        return (planes[LEFT] + planes[RIGHT]) / 2.0;
    }

    public double getY() {
        return (planes[TOP] + planes[BOTTOM]) / 2.0;
    }

    public double getWidth() {
        return planes[RIGHT] - planes[LEFT];
    }

    public double getHeight() {
        return planes[TOP] - planes[BOTTOM];
    }

    public double getZMax() {
        return planes[CEILING];
    }

    public double getZMin() {
        return planes[FLOOR];
    }

    public void setZMax(double input) {
        this.planes[CEILING] = input;
        this.distancesValid = false;
    }

    public void setZMin(double input) {
        this.planes[FLOOR] = input;
        this.distancesValid = false;
    }

    public Vector3d getCenter() {
        return new Vector3d((planes[LEFT] + planes[RIGHT]) / 2.0, (planes[BOTTOM] + planes[TOP]) / 2.0);
    }

    // Call whenever our planes change
    public void resetFrustumDistances() {
        distanceFrame = -1;
        distancesValid = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor exactly, because Parcel
        // values carry no names.
        dest.writeInt(distancesValid ? 1 : 0);
        dest.writeInt(planeLastOutside);
        dest.writeLong(distanceFrame);
        dest.writeDoubleArray(planes);
        dest.writeDoubleArray(positiveDistanceFromPlanes);
        dest.writeDoubleArray(negativeDistanceFromPlanes);
    }

    public static final Parcelable.Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel in) {
            return new BoundingBox(in);
        }

        @Override
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes; each array comes back as a new array
     * created from the Parcel.
     */
    private BoundingBox(Parcel parcel) {
        this.distancesValid = parcel.readInt() == 1;
        this.planeLastOutside = parcel.readInt();
        this.distanceFrame = parcel.readLong();
        this.planes = parcel.createDoubleArray();
        this.positiveDistanceFromPlanes = parcel.createDoubleArray();
        this.negativeDistanceFromPlanes = parcel.createDoubleArray();
    }

    /**
     * The parser constructor reads these values back by calling its getters in this same sequence,
     * so the two methods must change together.
     */
    @Override
    public void toJson(MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        generator.writeBooleanField("distancesValid", this.distancesValid);
        generator.writeNumberField("planeLastOutside", this.planeLastOutside);
        generator.writeNumberField("distanceFrame", this.distanceFrame);
        generator.writeArrayField("planes", this.planes);
        generator.writeArrayField("positiveDistanceFromPlanes", this.positiveDistanceFromPlanes);
        generator.writeArrayField("negativeDistanceFromPlanes", this.negativeDistanceFromPlanes);
    }

    public static final Jsonable.Creator<BoundingBox> JSON_CREATOR = new Jsonable.Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromJson(MapsJsonParser jsonParser) throws JsonParseException,
                IOException {
            return new BoundingBox(jsonParser);
        }
    };

    public BoundingBox(MapsJsonParser jsonFactory) throws JsonParseException, IOException {
        this.distancesValid = jsonFactory.getBooleanValue(true);
        this.planeLastOutside = jsonFactory.getIntValue(true);
        this.distanceFrame = jsonFactory.getIntValue(true);
        this.planes = jsonFactory.getDoubleArray(true);
        this.positiveDistanceFromPlanes = jsonFactory.getDoubleArray(true);
        this.negativeDistanceFromPlanes = jsonFactory.getDoubleArray(true);
    }
}
