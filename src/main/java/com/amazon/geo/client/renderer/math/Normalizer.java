package com.amazon.geo.client.renderer.math;

import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;
import com.amazon.geo.client.renderer.util.TransientArray;

/**
 * <p>
 * The Normalizer class is responsible for doing two functions: converting
 * world coordinates to normalized values and back, and storing the
 * normalization constants.
 * </p>
 */
public final class Normalizer {

    // User Parameters
    public static final float BASE_OVERLAP_LENGTH = 200.0f;
    /**
     * At level 0 a sector is 500 units square plus 200 of overlap on each side, 900 in all, and
     * spans z from -50 to 150. Each level doubles these lengths.
     */
    public static final float BASE_XY_LENGTH = 500.0f;
    public static final float BASE_Z_HEIGHT = 200.0f;
    public static final float Z_MIN = -50.0f;

    // Z span in world coordinates.
    public static final float Z_WORLD_SPAN = 1250.0f;

    public static final float NORM_MAX = 1.0f;
    public static final float NORM_MIN = -1.0f;

    // Normalization constants
    public static final int SHORT_MIN = -32768;
    public static final int SHORT_MAX = 32767;
    public static final float NORM_SPAN = 2;
    public static final int SHORT_NORM_SPAN = SHORT_MAX - SHORT_MIN;
    public static final int BYTE_MIN = -128;
    public static final int BYTE_MAX = 127;
    public static final int BYTE_NORM_SPAN = BYTE_MAX - BYTE_MIN;

    // Normalization variables, set per MapDescriptor
    static float worldSize = 0.0f;
    static float shortHalfSpan = 0.0f;
    static float byteHalfSpan = 0.0f;

    public static float kTex1Min = 0.0f;
    public static float kTex1Max = 0.0f;
    public static float kTex2Span = 0.0f;

    // Pre-calculated transforms
    static float conversionTex2 = 0.0f;
    static float conversionNorm = 0.0f;

    // Cached conversion for the last used quadtree level
    public static class UPNNormalizationParams {
        /**
         * key is the quadtree level these values were computed for; -1 means none yet.
         */
        double min;
        double conversion;
        int key;
    }

    public static UPNNormalizationParams lastX;
    public static UPNNormalizationParams lastY;
    public static UPNNormalizationParams lastZ;

    public static short[] NORMALIZED_FLOOR = null;

    /**
     * Initialize the system.
     */
    public void initialize() {
        // 255 / 2 gives 127.5 steps per unit, mapping [-1, 1] onto the byte range. normNormal and
        // denormNormal depend on this having run.
        conversionNorm = BYTE_NORM_SPAN / NORM_SPAN;
        NORMALIZED_FLOOR = null;
    }

    /**
     * Set the zone information, based on distance conversions.
     * 
     * @param zone the current map descriptor
     */
    public static void setZone(MapDescriptor zone) {
        // Normalization constants
        shortHalfSpan = SHORT_MAX;
        byteHalfSpan = BYTE_MAX;
        // Every sector function divides by a row count derived from worldSize, so setZone must run
        // before them. With worldSize 0 the row count is 0 and the integer division throws.
        worldSize = zone.getWorldSize();

        // Texture coordinates
        kTex2Span = 1.0f;

        kTex1Min = -50.0f;
        kTex1Max = 100.0f;

        // Pre-calculated transforms
        conversionTex2 = BYTE_NORM_SPAN / kTex2Span;
        // One floor value per quadtree level 0-15: z = 0 quantized into that level's z range.
        NORMALIZED_FLOOR = new short[16];
        for (int i = 0; i < 16; i++) {
            NORMALIZED_FLOOR[i] = Normalizer.normZ(0.0f, i);
        }

        lastX = new Normalizer.UPNNormalizationParams();
        lastY = new Normalizer.UPNNormalizationParams();
        lastZ = new Normalizer.UPNNormalizationParams();
        // -1 matches no level, so the next denormZ call recomputes its cache.
        lastX.key = -1;
        lastY.key = -1;
        lastZ.key = -1;
    }

    /**
     * Quantize a normalized coordinate to a short
     * 
     * @param n Normalized Coordinate
     * @param min Lower bound
     * @param max Upper bound
     * @return Quantized short
     */
    static short quantize(float n, float min, float max) {
        // Linearly map [min,max] to [-32768,32767]
        float conversion = (SHORT_NORM_SPAN / (max - min));
        // Maps min to -32768 and max to 32767. Example: min 0, max 100, n 50 gives -32768 +
        // 32767.5 = -0.5, truncated to 0. The float-to-short cast narrows through int, so values
        // outside [min, max] wrap instead of clamping.
        return (short)(SHORT_MIN + (n - min) * conversion);
    }

    /**
     * Quantize a normalized coordinate to a byte
     * 
     * @param n Normalized Coordinate
     * @param min Lower bound
     * @param max Upper bound
     * @return Quantized byte
     */
    static short quantizeByte(float n, float min, float max) {
        // Linearly map [min,max] to [-128,127]
        float conversion = (BYTE_NORM_SPAN / (max - min));
        // Same as quantize but for [-128, 127]. Callers narrow the short to a byte.
        return (short)(BYTE_MIN + (n - min) * conversion);
    }

    /**
     * @return Sector xy length in world coordinates
     */
    public static float sectorXYLength(int level) {
        // Doubles per level; level 3 gives 8 * 500 = 4000.
        return (1 << level) * BASE_XY_LENGTH;
    }

    /**
     * @return Sector overlap length in world coordinates
     */
    public static float sectorOverlapLength(int level) {
        return (1 << level) * BASE_OVERLAP_LENGTH;
    }

    /**
     * @return Top z bound of the sector
     */
    public static float sectorZMax(int level) {
        return Z_MIN + (1 << level) * BASE_Z_HEIGHT;
    }

    /**
     * @return Lower left x of the input sector
     */
    public static float lowerLeftX(int level, int sectorNumber) {
        float length = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        // Sectors are numbered row by row. Example: worldSize 10000 at level 0 gives 20 per row,
        // so sector 45 is row 2, column 5, with lower left x = 5 * 500 - 200 = 2300.
        int numSectorsPerRow = (int)Math.ceil(worldSize / length);
        int tmpY = (int)Math.floor(sectorNumber / numSectorsPerRow);
        int tmpX = sectorNumber - tmpY * numSectorsPerRow;

        return tmpX * length - overlap;
    }

    /**
     * @return Lower left y of the input sector
     */
    public static float lowerLeftY(int level, int sectorNumber) {
        float length = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        int numSectorsPerRow = (int)Math.ceil(worldSize / length);
        // Same row split as lowerLeftX. Sector 45 at level 0 gives y = 2 * 500 - 200 = 800.
        int tmpY = (int)Math.floor(sectorNumber / numSectorsPerRow);

        return tmpY * length - overlap;
    }

    /**
     * Compute the bottom-left point of the input sector
     * 
     * @param level Sector quadtree level (0-15)
     * @param sectorNumber Sector number
     * @param result Output result
     */
    static void lowerLeftOfSector(int level, int sectorNumber, float[] result) {
        float length = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        int numSectorsPerRow = (int)Math.ceil(worldSize / length);
        int tmpY = (int)Math.floor(sectorNumber / numSectorsPerRow);
        int tmpX = sectorNumber - tmpY * numSectorsPerRow;

        result[0] = tmpX * length - overlap;
        result[1] = tmpY * length - overlap;
    }

    /**
     * Create the normalized-to-world matrix for GPU transformation
     * 
     * @param level Sector quadtree level (0-15)
     * @param sectorNumber Sector number
     * @return The output matrix
     */
    static float[] createMatrix(int level, int sectorNumber) {
        // Inverse of quantize as a column-major 4x4 matrix: world = q * span / 65535 + min + 32768
        // * span / 65535. So q = -32768 gives min and q = 32767 gives min + span. Scale sits on
        // the diagonal and translation in entries 12-14.
        float wLength = sectorXYLength(level) + 2
                * sectorOverlapLength(level);
        float[] bottomLeft = new float[2];
        lowerLeftOfSector(level, sectorNumber, bottomLeft);
        float zMin = Z_MIN;
        float zMax = sectorZMax(level);
        float zLength = zMax - zMin;
        float[] out = new float[16];

        out[0] = (wLength) / (65535.0f);
        out[5] = (wLength) / (65535.0f);
        out[10] = (zLength) / (65535.0f);

        out[3] = out[2] = out[1] = out[7] = out[6] = out[4] = out[11] = out[9] = out[8] = 0;

        out[12] = bottomLeft[0] + (32768.0f * wLength) / 65535.0f;
        out[13] = bottomLeft[1] + (32768.0f * wLength) / 65535.0f;
        out[14] = zMin + (32768.0f * zLength) / 65535.0f;
        out[15] = 1.0f;

        return out;
    }

    /**
     * Find the sector number that an input coordinate belongs to at input level
     * 
     * @param x X coordinate in world coordinates
     * @param y Y coordinate in world coordinates
     * @param level Sector quadtree level (0-15)
     * @return Sector number
     */
    public static int findSector(float x, float y, int level) {
        float length = sectorXYLength(level);

        // Find the i,j index of the sector
        int i = (int)Math.floor(x / length);
        // Same row-by-row numbering as lowerLeftX. Example: x 2600, y 1100 at level 0 with
        // worldSize 10000 gives i 5, j 2, sector 45.
        int j = (int)Math.floor(y / length);

        int numSectorsPerRow = (int)Math.ceil(worldSize / length);
        return j * numSectorsPerRow + i;
    }

    /**
     * @return World size (full edge length)
     */
    public static float worldSize() {
        return worldSize;
    }

    /**
     * Denormalize a z value that is at the input level
     * 
     * @param n Z value
     * @param level Sector quadtree level (0-15)
     * @return Double value in original coordinates
     */
    public static double denormZ(float n, int level) {
        // Caches the conversion for the last level used, in a single shared static entry. lastZ is
        // created by setZone, so setZone must run first.
        if (level != lastZ.key) {
            float zMin = Z_MIN;
            float zMax = sectorZMax(level);
            float zLength = zMax - zMin;

            float conversion = 65535.0f / zLength;

            lastZ.min = zMin;
            lastZ.conversion = conversion;
            lastZ.key = level;
        }
        // Inverse of normZ. At level 0 the 200-unit range gives 65535 / 200 steps per unit, so n =
        // -32768 returns -50.
        return (n - (double) SHORT_MIN) / lastZ.conversion + lastZ.min;
    }

    /**
     * Normalize x to 16-bit signed int relative to a sector
     * 
     * @param x X coordinate
     * @param level Sector quadtree level (0-15)
     * @param sectorNumber Sector number
     * @return Normalized x value
     */
    public static short normX(float x, int level, int sectorNumber) {
        float length = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        float min = lowerLeftX(level, sectorNumber);
        // The quantized range covers the sector plus overlap on both sides. At level 0 that is 900
        // units; for sector 45 it runs from 2300 to 3200.
        float max = min + length + 2 * overlap;
        return quantize(x, min, max);
    }

    /**
     * Normalize y to 16-bit signed int relative to a sector
     * 
     * @param y Y coordinate
     * @param level Sector quadtree level (0-15)
     * @param sectorNumber Sector number
     * @return Normalized y value
     */
    public static short normY(float y, int level, int sectorNumber) {
        float length = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        float min = lowerLeftY(level, sectorNumber);
        float max = min + length + 2 * overlap;
        return quantize(y, min, max);
    }

    /**
     * Normalize z to 16-bit signed int at a quadtree level
     * 
     * @param z Z coordinate
     * @param level Sector quadtree level (0-15)
     * @return Normalized z value
     */
    public static short normZ(float z, int level) {
        float min = Z_MIN;
        float zMax = sectorZMax(level);
        return quantize(z, min, zMax);
    }

    /**
     * Normalize x to 16-bit signed int in the input range
     * 
     * @param x X coordinate
     * @param min Lower bound
     * @param max Upper bound
     * @return Normalized x value
     */
    public static short normX(float x, float min, float max) {
        return quantize(x, min, max);
    }

    /**
     * Normalize y to 16-bit signed int in the input range
     * 
     * @param y Y coordinate
     * @param min Lower bound
     * @param max Upper bound
     * @return Normalized y value
     */
    public static short normY(float y, float min, float max) {
        return quantize(y, min, max);
    }

    /**
     * Normalize z to 16-bit signed int in the input range
     * 
     * @param z Z coordinate
     * @param max Upper bound
     * @return Normalized z value
     */
    public static short normZ(float z, float max) {
        float zMin = Z_MIN;
        return quantize(z, zMin, max);
    }

    /**
     * Normalize a 2D length to a 16-bit signed int relative to level
     * 
     * @param length Length
     * @param level Sector quadtree level (0-15)
     * @return Normalized length value
     */
    public static float normLengthXY(float length, int level) {
        float sectorLength = sectorXYLength(level);
        float overlap = sectorOverlapLength(level);

        float sectorRange = sectorLength + 2 * overlap;

        // Length in quantized units of the level's full xy range. Example: 90 at level 0 gives
        // 65535 * 90 / 900 = 6553.5, truncated to 6553.
        return (short)(65535 * length / sectorRange);
    }

    /**
     * Normalize a 3D linear length to a 16-bit signed int relative to level
     * 
     * @param length Length
     * @param level Sector quadtree level (0-15)
     * @return Normalized length value
     */
    public static float normLengthZ(float length, int level) {
        float worldRange = sectorZMax(level) - Z_MIN;
        return (short)(65535 * length / worldRange);
    }

    /**
     * Normalize a world space coordinate relative to level
     * 
     * @param coord Coordinate
     * @param level Sector quadtree level (0-15)
     */
    public static void normWorldVector(Vector3f coord, int level) {
        // Overwrites coord in place with quantized values held as floats, relative to the sector
        // that contains its x and y.
        int sector = findSector(coord.x, coord.y, level);
        float x = normX(coord.x, level, sector);
        float y = normY(coord.y, level, sector);
        float z = normZ(coord.z, level);
        coord.x = x;
        coord.y = y;
        coord.z = z;
    }

    /**
     * Normalize a normal vector coordinate to 4x8-bit signed int
     * 
     * @param n -1 to 1, normalized
     */
    public static byte normNormal(float n) {
        // n = -1 gives -128, n = 1 gives -128 + 255 = 127, and n = 0 gives -0.5, truncated to 0.
        return (byte)(BYTE_MIN + (n - NORM_MIN) * conversionNorm);
    }

    /**
     * Denormalize a normal vector coordinate from 4x8-bit signed int
     */
    public static float denormNormal(char h) {
        // Inverse of normNormal: h = 127 gives -1 + 255 / 127.5 = 1.
        return NORM_MIN + ((byte) h - BYTE_MIN) / conversionNorm;
    }

    /**
     * Normalize a normal vector to 4x8-bit signed int in-place
     * 
     * @param normal
     */
    public static void normalizeNormalVector(Vector3f normal) {

        normal.x = (short)(BYTE_MIN + (normal.x - NORM_MIN) * conversionNorm);
        normal.y = (short)(BYTE_MIN + (normal.y - NORM_MIN) * conversionNorm);
        normal.z = (short)(BYTE_MIN + (normal.z - NORM_MIN) * conversionNorm);

    }

    /**
     * Normalize texture value x in [kTex1Min, kTex1Max] to 16-bit signed
     * normalized value
     * 
     * @param x Texture value
     * @return Quantized texture value
     */
    public static short normTex1(float x) {
        // The range [kTex1Min, kTex1Max] is set by setZone to [-50, 100], a span of 150. Example:
        // 25 maps to -0.5, truncated to 0.
        return quantize(x, kTex1Min, kTex1Max);
    }

    /**
     * Normalize the texture size (x or y) to 16-bit signed normalized
     * 
     * @param length
     * @return Length normalized to texture
     */
    public static short normTex1Span(float length) {
        float texSpan = kTex1Max - kTex1Min;
        return (short)(65535*length/texSpan);
    }

    /**
     * Normalize texture value x to 8-bit signed normalized value
     * 
     * @param x (0 <= x <= 1)
     * @return Texture value quantized
     */
    public static byte normTex2(float x) {
        // Maps 0 to -128 and 1 to 127. Example: 0.5 gives -0.5, truncated to 0.
        return (byte)quantizeByte(x, 0, 1.0f);
    }

    /**
     * Normalize the texture size (x or y) to 8-bit signed normalized
     * 
     * @param length
     * @return Length normalized to texture
     */
    public static byte normTex2Span(float length) {
        // conversionTex2 is 255 after setZone, so 0.5 gives 127.5, truncated to 127.
        return (byte)(conversionTex2 * length);
    }

    /**
     * Normalize an array of TextureCoords to 16-bit signed
     * 
     * @param srcArray Texture coordinates
     * @param nSrc Number of texture coordinates
     * @param dst Output destination
     */
    public static void normTex1Array(TransientArray<Vector3f> srcArray, int nSrc, short[] dst) {
        // dst needs 2 * nSrc entries, filled as interleaved x, y pairs. z is ignored.
        for (int i=0; i<nSrc; i++) {
            Vector3f src = srcArray.get(i);
            dst[2*i+0] = normTex1(src.x);
            dst[2*i+1] = normTex1(src.y);
        }
    }

    /**
     * Normalize an array of TextureCoords to 8-bit signed.
     * 
     * @param srcArray Texture coordinates
     * @param nSrc Number of texture coordinates
     * @param dst Output destination
     */
    public static void normTex2Array(TransientArray<Vector3f> srcArray, int nSrc, byte[] dst) {
        for (int i=0; i<nSrc; i++) {
            Vector3f src = srcArray.get(i);
            dst[2*i+0] = normTex2(src.x);
            dst[2*i+1] = normTex2(src.y);
        }
    }

}
