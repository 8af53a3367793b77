package com.amazon.geo.client.renderer;

/**
 * A camera position with its roll and classical pitch, as restored at start and handed to
 * {@link MapCamera#setPose(MapCameraPose)}.
 */
public class MapCameraPose {

    private final double mX;
    private final double mY;
    private final double mZ;
    private final float mRoll;
    private final float mPitchClassical;

    public MapCameraPose(final double x, final double y, final double z, final float roll, final float pitchClassical) {
        mX = x;
        mY = y;
        mZ = z;
        mRoll = roll;
        mPitchClassical = pitchClassical;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }

    public float getRoll() {
        return mRoll;
    }

    public float getPitchClassical() {
        return mPitchClassical;
    }
}
