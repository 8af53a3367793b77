package com.amazon.geo.client.renderer.math;

import java.lang.reflect.Array;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Column-major 4x4 float matrix: the entry at row r, column c is mtx[c*4 + r]. The backing array
 * is shared, not copied, by the constructor, setMtx and getMtx.
 */
public final class Matrix4f {
  /**
   * PI in single precision, used for converting between radians and degrees.
   */
  public static final float PI = (float) Math.PI;
  
  /**
   * Return input value, x, in degrees.
   * @param x a single-precision floating point input
   * @return a single-precision floating point result
   */
  public static final float rad2Deg(float x) { return (180.0f * x / PI); }

  /**
   * Return input value, x, in radians.
   * @param x a single-precision floating point input
   * @return a single-precision floating point result
   */
  public static final float deg2Rad(float x) { return (PI * x / 180.0f); }
  
  /**
   * Return the identity matrix.
   * @return an identity matrix
   */
  public static final Matrix4f identity() { 
    float[] mtx = new float[16];
    // Indices 0, 5, 10 and 15 are the diagonal: each is 5 past the previous one in a 4-wide
    // column-major array.
    mtx[15] = mtx[10] = mtx[5] = mtx[0] = 1.0f; 
    return new Matrix4f(mtx);
  }

  /**
   * the Matrix4f IDENTITY represents identity standard transform
   */
  public final static Matrix4f IDENTITY = Matrix4f.identity();
  
  /**
   * an internal scratch holder for generating matrices
   */
  private static final float[] scratch = new float[16];
  
  /**
   * Create a zero-initialized 4x4 matrix.
   */
  public Matrix4f() { mtx = new float[16]; }
  
  /**
   * Convert a 3x3 matrix into a 4x4 matrix.
   * @param pure the matrix
   */
  public void setPureMatrix(float[] pure) {
    // A new array is allocated, so an array shared earlier through the constructor or getMtx is
    // detached. pure is a 3x3 in column-major order: pure[0..2] becomes the first column.
    mtx = new float[16];

    mtx[0] = pure[0];
    mtx[1] = pure[1];
    mtx[2] = pure[2];
    mtx[3] = 0.0f;

    mtx[4] = pure[3];
    mtx[5] = pure[4];
    mtx[6] = pure[5];
    mtx[7] = 0.0f;

    mtx[8] = pure[6];
    mtx[9] = pure[7];
    mtx[10] = pure[8];
    mtx[11] = 0.0f;

    mtx[12] = 0;
    mtx[13] = 0;
    mtx[14] = 0;
    mtx[15] = 1.0f;
  }

  /**
   * Create a Matrix4f with the specified values, stored in a column-major order.
   * 
   * <pre>
   * [0, 4,  8, 12]
   * [1, 5,  9, 13]
   * [2, 6, 10, 14]
   * [3, 7, 11, 15]
   * </pre>
   * 
   *  @param data values of size 16, stored in column-major order
   */
  public Matrix4f(float[] data) {
    // The array is stored, not copied: later changes to data show in this matrix and the other way
    // round. A null array gives a fresh identity.
    this.mtx = data;
    if ( data == null ) { this.mtx = identity().getMtx(); }
  }

  /**
   * get the 16-element array
   * @return a 16-element array
   */
  public float[] getMtx() { return this.mtx; }

  /**
   * set the 16-element array
   * @param data array of size 16
   */
  public void setMtx(float[] data) { this.mtx = data; }

  /**
   * Load a matrix from a FloatBuffer.
   *
   * @param buffer a FloatBuffer object
   */
  public void load(FloatBuffer buffer) { buffer.get(mtx); }

  /**
   * Write out this matrix to a FloatBuffer
   * and rewind the FloatBuffer to the initial index.
   * @param buffer the FloatBuffer object to write to
   */
  public void toBuffer(FloatBuffer buffer) { buffer.put(mtx); buffer.rewind(); }
  
  /**
   * Reset this {@link Matrix4f} to the identity matrix.
   */
  public void toIdentity() {
     mtx[1] = mtx[2] = mtx[3] = mtx[4] = mtx[6] = mtx[7] = mtx[8] =
     mtx[9]=  mtx[11] = mtx[12] = mtx[13] = mtx[14] = 0;
    
     mtx[15] = mtx[10] = mtx[5] = mtx[0] = 1.0f;
  }
  
  /**
   * Determine the determinant of the rotation component of the matrix.
   * If negative, the face winding for geometry pushed through this
   * matrix should be flipped.
   *
   * @return true if the face winding should be flipped, false otherwise
   */
  public boolean isFaceFlipping() {
    // These are the rows of the 3x3 part; their triple product (x × y) · z is its determinant.
    // Example: after setScale(-1, 1, 1) it is -1, so this returns true. A singular matrix gives 0
    // and returns false.
    Vector3f x = new Vector3f( mtx[0], mtx[4], mtx[8] );
    Vector3f y = new Vector3f( mtx[1], mtx[5], mtx[9] );
    Vector3f z = new Vector3f( mtx[2], mtx[6], mtx[10] );

    Vector3f xCrossY = x.cross(y);
    float xCrossYDotZ = xCrossY.dot(z);

    return xCrossYDotZ < 0.0;
  }
  
  /**
   * Write the values of the specified row into buffer.
   * @param row 0-based index
   * @param buffer to hold in row-major order
   * @return FloatBuffer holding all values
   */
  public FloatBuffer getRow(int row, FloatBuffer buffer) {
    // Writes four floats from index 0, so buffer needs a capacity of at least 4, and row must be
    // 0 to 3. The second rewind leaves the buffer ready to read from the start.
    buffer.rewind();
    
    buffer.put( mtx[row] );
    buffer.put( mtx[row + 4] );
    buffer.put( mtx[row + 8] );
    buffer.put( mtx[row + 12] );
    
    buffer.rewind();
    return buffer;
  }
  
  /**
   * Set the column vectors of this matrix.
   * 
   * @param vectors three Vector3f components in column-major order
   */
  public void setColumnVectors(Vector3f[] vectors) {
    // Only as many columns as there are vectors are written, each with w = 0; with three vectors
    // the translation column is kept. mtx[15] is set after the loop so a fourth vector cannot
    // leave it at 0.
    for ( int i=0; i<vectors.length; i++ ) {
      Vector3f vect = vectors[i];
      mtx[i*4] = vect.x;
      mtx[i*4+1] = vect.y;
      mtx[i*4+2] = vect.z;
      mtx[i*4+3] = 0.0f;     
    }
    
    mtx[15] = 1.0f;
  }
  
  /**
   * Set the row vectors of this matrix.
   * 
   * @param vectors three Vector3f components in row-major order
   */
  public void setRowVectors(Vector3f[] vectors) {
    // Entry i+12 is translation component i, so each vector given also clears that part of the
    // translation.
    for ( int i=0; i<vectors.length; i++ ) {
      Vector3f vect = vectors[i];
      mtx[i] = vect.x;
      mtx[i+4] = vect.y;
      mtx[i+8] = vect.z;
      mtx[i+12] = 0.0f;    
    }
    
    mtx[15] = 1.0f;     
  }  
  
  /**
   * Reset this matrix to the identity matrix.
   */
  public void setIdentity() {
    mtx[1] = mtx[2] = mtx[3] = mtx[4] = mtx[6] = mtx[7] = mtx[8] =
    mtx[9]=  mtx[11] = mtx[12] = mtx[13] = mtx[14] = 0;

    mtx[0] = mtx[5] = mtx[10] = mtx[15] = 1.0f;
  }
  
  /**
   * Reset this matrix to a rotation of theta radians around the X axis
   * 
   * @param theta angle of rotation in radians
   */
  public void setRotateX(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);
    
    mtx[0]=1;mtx[1]=0;mtx[2]=0;mtx[3]=0;
    // Column 1 is (0, cos, sin). Example: theta = PI/2 maps (0,1,0) to (0,0,1) through
    // multiplyVector.
    mtx[4]=0;mtx[5]=rcos;mtx[6]=rsin;mtx[7]=0;
    mtx[8]=0;mtx[9]=-rsin;mtx[10]=rcos;mtx[11]=0;
    mtx[12]=0;mtx[13]=0;mtx[14]=0;mtx[15]=1;
  }
  
  /**
   * Reset this matrix to a rotation of theta radians around the Y axis
   * 
   * @param theta angle of rotation in radians
   */
  public void setRotateY(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);
    
    mtx[0]=rcos;mtx[1]=0;mtx[2]=-rsin;mtx[3]=0;
    mtx[4]=0;mtx[5]=1;mtx[6]=0;mtx[7]=0;
    mtx[8]=rsin;mtx[9]=0;mtx[10]=rcos;mtx[11]=0;
    mtx[12]=0;mtx[13]=0;mtx[14]=0;mtx[15]=1;
  }
  
  /**
   * Reset this matrix to a rotation of theta radians around the Z axis
   * 
   * @param theta angle of rotation in radians
   */
  public void setRotateZ(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);
    
    mtx[0]=rcos;mtx[1]=rsin;mtx[2]=0;mtx[3]=0;
    mtx[4]=-rsin;mtx[5]=rcos;mtx[6]=0;mtx[7]=0;
    mtx[8]=0;mtx[9]=0;mtx[10]=1;mtx[11]=0;
    mtx[12]=0;mtx[13]=0;mtx[14]=0;mtx[15]=1;
  }
  
  /**
   * Reset this matrix to a (x,y,z) scale
   * 
   * @param x x-component of scale
   * @param y y-component of scale
   * @param z z-component of scale
   */
  public void setScale(float x, float y, float z) {
    mtx[0] = x;
    mtx[5] = y;
    mtx[10] = z;
    mtx[15] = 1.0f;
    
    mtx[1] = mtx[2] = mtx[3] = mtx[4] = mtx[6] = mtx[7] = mtx[8] =
    mtx[9]=  mtx[11] = mtx[12] = mtx[13] = mtx[14] = 0;  
  }
  
  /**
   * Translate this Matrix4f using the specified values.
   * 
   * @param tx x-component of translation
   * @param ty y-component of translation
   * @param tz z-component of translation
   */
  public void translate(float tx, float ty, float tz) {
    // The offset is added straight to the translation column, so it moves along the outer axes
    // whatever rotation or scale the matrix holds.
    mtx[12] += tx;
    mtx[13] += ty;
    mtx[14] += tz;
  }
  
  /**
   * Translate this Matrix4f using the specified pose vector.
   * 
   * @param tv translation vector Vector3f
   */  
  public void translate(Vector3f tv) {
    translate(tv.x, tv.y, tv.z);
  }
  
  /**
   * Set the translation components of this matrix
   * to the specified values.
   * 
   * @param tx x-component of translation
   * @param ty y-component of translation
   * @param tz z-component of translation
   */
  public void setTranslate(float tx, float ty, float tz) {
    // The 3x3 part is left untouched; only the translation and mtx[15] change.
    mtx[12] = tx;
    mtx[13] = ty;
    mtx[14] = tz;
    mtx[15] = 1.0f;
  }
  
  /**
   * Set the translation components of this matrix
   * to the specified tv values.
   * 
   * @param tv translation vector Vector3f
   */
  public void setTranslate(Vector3f tv) {
    setTranslate(tv.x, tv.y, tv.z);
  }
  
  /**
   * Right-hand post-multiply this {@link Matrix4f} by the matrix
   * other, without re-projecting w values.  
   *
   * @param other 16-element matrix array
   */
  public void postMultiply(float[] other) {
    // Each output column depends only on the same input column of this matrix, so saving that
    // column in m0..m3 lets the product be written in place without a second array. The result is
    // other × this in column-major terms: for column vectors, other is applied after this. other
    // must not be this matrix's own array, since its first column would be overwritten before
    // later columns read it.
    float m0 = mtx[0];
    float m1 = mtx[1];
    float m2 = mtx[2];
    float m3 = mtx[3];
    
    mtx[0] = other[0]*m0 + other[4]*m1 + other[8]*m2 + other[12]*m3;
    mtx[1] = other[1]*m0 + other[5]*m1 + other[9]*m2 + other[13]*m3;
    mtx[2] = other[2]*m0 + other[6]*m1 + other[10]*m2 + other[14]*m3;
    mtx[3] = other[3]*m0 + other[7]*m1 + other[11]*m2 + other[15]*m3;
    
    m0 = mtx[4];
    m1 = mtx[5];
    m2 = mtx[6];
    m3 = mtx[7];
    
    mtx[4] = other[0]*m0 + other[4]*m1 + other[8]*m2 + other[12]*m3;
    mtx[5] = other[1]*m0 + other[5]*m1 + other[9]*m2 + other[13]*m3;
    mtx[6] = other[2]*m0 + other[6]*m1 + other[10]*m2 + other[14]*m3;
    mtx[7] = other[3]*m0 + other[7]*m1 + other[11]*m2 + other[15]*m3;

    m0 = mtx[8];
    m1 = mtx[9];
    m2 = mtx[10];
    m3 = mtx[11];
    
    mtx[8] = other[0]*m0 + other[4]*m1 + other[8]*m2 + other[12]*m3;
    mtx[9] = other[1]*m0 + other[5]*m1 + other[9]*m2 + other[13]*m3;
    mtx[10] = other[2]*m0 + other[6]*m1 + other[10]*m2 + other[14]*m3;
    mtx[11] = other[3]*m0 + other[7]*m1 + other[11]*m2 + other[15]*m3;
    
    m0 = mtx[12];
    m1 = mtx[13];
    m2 = mtx[14];
    m3 = mtx[15];
    
    mtx[12] = other[0]*m0 + other[4]*m1 + other[8]*m2 + other[12]*m3;
    mtx[13] = other[1]*m0 + other[5]*m1 + other[9]*m2 + other[13]*m3;
    mtx[14] = other[2]*m0 + other[6]*m1 + other[10]*m2 + other[14]*m3;
    mtx[15] = other[3]*m0 + other[7]*m1 + other[11]*m2 + other[15]*m3; 
  }

  /**
   * Right-hand pre-multiply this {@link Matrix4f} by the input matrix other, 
   * without re-projecting w values. Returns a new Matrix4f product, without affecting this matrix.
   *
   * @param other 16-element matrix array
   * @return a new Matrix4f representing the pre-multiplied product of this and other
   */
  public Matrix4f preMultiplyRet(float[] other) {
    float[] nmtx = new float[16];

    float m0 = other[0];
    float m1 = other[1];
    float m2 = other[2];
    float m3 = other[3];

    nmtx[0] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[1] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[2] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[3] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[4];
    m1 = other[5];
    m2 = other[6];
    m3 = other[7];

    nmtx[4] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[5] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[6] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[7] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[8];
    m1 = other[9];
    m2 = other[10];
    m3 = other[11];

    nmtx[8] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[9] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[10] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[11] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[12];
    m1 = other[13];
    m2 = other[14];
    m3 = other[15];

    nmtx[12] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[13] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[14] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[15] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    return new Matrix4f(nmtx);
  }

  /**
   * Pass in Vector3f vector, and return the resulting Vector3f result from the
   * matrix multiplication. Effectively, pre-multiply the point by the row-major
   * form of this matrix.
   *
   * @param vector   an input vector 
   * @param result   the result containing vector's pre-multiplication by this matrix
   */
  public void multiplyVector(Vector3f vector, Vector3f result) {
    // The vector is treated as a point with w = 1: the translation column is added and the bottom
    // row (mtx[3], 7, 11, 15) is ignored, with no divide by w. result must not be the same object
    // as vector, since result.x is written before result.y and result.z read vector.x.
    result.x = ( vector.x * this.mtx[0] + vector.y * this.mtx[4] + vector.z * this.mtx[8] + this.mtx[12] );
    result.y = ( vector.x * this.mtx[1] + vector.y * this.mtx[5] + vector.z * this.mtx[9] + this.mtx[13] );
    result.z = ( vector.x * this.mtx[2] + vector.y * this.mtx[6] + vector.z * this.mtx[10] + this.mtx[14] );
  }
  
  /**
   * Right-hand pre-multiply this {@link Matrix4f} by the matrix
   * other, changing this {@link Matrix4f} without
   * reprojecting w values.  
   *
   * @param other 16-element matrix array
   */
  public void preMultiplyThis(float[] other) {
    float m0 = other[0];
    float m1 = other[1];
    float m2 = other[2];
    float m3 = other[3];

    // Every entry reads the old mtx values, so the product is built in scratch first. scratch is
    // static and shared by every instance, so this method, transpose and the scratch-based rotate
    // must not run on two threads at once.
    scratch[0] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    scratch[1] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    scratch[2] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    scratch[3] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[4];
    m1 = other[5];
    m2 = other[6];
    m3 = other[7];

    scratch[4] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    scratch[5] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    scratch[6] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    scratch[7] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[8];
    m1 = other[9];
    m2 = other[10];
    m3 = other[11];

    scratch[8] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    scratch[9] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    scratch[10] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    scratch[11] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[12];
    m1 = other[13];
    m2 = other[14];
    m3 = other[15];

    scratch[12] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    scratch[13] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    scratch[14] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    scratch[15] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    // Copying back element by element keeps the same array, so references obtained earlier from
    // getMtx see the product.
    for ( int i=0; i<mtx.length; i++ ) { mtx[i] = scratch[i]; }
  }  
  
  /**
   * Right-hand pre-multiply this {@link Matrix4f} by the matrix
   * other, without re-projecting w values.  
   *
   * @param other 16-element matrix array to pre-multiply
   */
  public void preMultiply(float[] other) {
    // Column j of the product is this matrix applied to column j of other, so the result is this ×
    // other and other is applied first for column vectors. Writing into a fresh array lets other
    // be this matrix's own array.
    float[] nmtx = new float[16];

    float m0 = other[0];
    float m1 = other[1];
    float m2 = other[2];
    float m3 = other[3];

    nmtx[0] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[1] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[2] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[3] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[4];
    m1 = other[5];
    m2 = other[6];
    m3 = other[7];

    nmtx[4] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[5] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[6] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[7] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[8];
    m1 = other[9];
    m2 = other[10];
    m3 = other[11];

    nmtx[8] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[9] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[10] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[11] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    m0 = other[12];
    m1 = other[13];
    m2 = other[14];
    m3 = other[15];

    nmtx[12] = mtx[0]*m0 + mtx[4]*m1 + mtx[8]*m2 + mtx[12]*m3;
    nmtx[13] = mtx[1]*m0 + mtx[5]*m1 + mtx[9]*m2 + mtx[13]*m3;
    nmtx[14] = mtx[2]*m0 + mtx[6]*m1 + mtx[10]*m2 + mtx[14]*m3;
    nmtx[15] = mtx[3]*m0 + mtx[7]*m1 + mtx[11]*m2 + mtx[15]*m3;

    // Swapping in the new array means an array obtained earlier from getMtx, or passed to the
    // constructor, no longer follows this matrix. preMultiplyThis keeps the same array instead.
    mtx = nmtx;
  }

  /**
   * Transform a set of points by applying this matrix to them.
   * Each entry of verticies is a 3d (x,y,z) point.
   * 
   * @param verticies 3d vertex positions as 3-component arrays
   * @return an array of transformed float arrays (x, y, z)
   */
  public float[][] transform(float[][] verticies) {
    int[] dims = {verticies.length, 3};
    
    float[][] transformed = (float[][]) Array.newInstance(float.class, dims );
    for ( int i=0; i<verticies.length; i++ ) {
      transformed[i] = new Vector3f( verticies[i] ).preMultiply( this, null ).toArray();
    }
    
    return transformed;
  }
  /**
   * Transform a set of points by applying this matrix to them.
   * The array is packed with 3d (x,y,z) points.
   *
   * @param verticies packed 3d vertex positions
   * @return an array of transformed Vector3f components
   */
  public Vector3f[] transform(float[] verticies) {
    // verticies.length must be a multiple of 3; otherwise the last pass reads past the end and
    // throws ArrayIndexOutOfBoundsException.
    Vector3f[] transformed = new Vector3f[ verticies.length / 3 ];

    for ( int i=0; i<verticies.length; i+=3 ) {
      transformed[ i / 3] = 
          new Vector3f( verticies[i], verticies[i+1], verticies[i+2] ).preMultiply( this, null );
    }    
    
    return transformed;
  }
  
  
  /**
   * Map the specified {@link Vector3f} vertices into the result Vector3f array
   * through this matrix mapping.
   *
   * @param vertices the input vertices of length N which must match the length of result
   * @param result the resulting vertices array with indexes matching vertices
   */
  public void transform( Vector3f[] vertices, Vector3f[] result ) {
    // result must be at least as long as vertices, or this throws ArrayIndexOutOfBoundsException
    // part way through.
    for ( int i=0; i<vertices.length; i++ ) {
      vertices[i].preMultiply( this, result[i] );
    }
  }
  
  /**
   * Transform (pre-multiply) the series of Vector3f vertices by this
   * {@link Matrix4f} matrix.  Returns a new array of transformed (copied)
   * vertices.
   *
   * @param vertices the input vertices
   * @return a transformed array of Vector3f's representing the result
   */
  public Vector3f[] transform( Vector3f[] vertices ) {
    Vector3f[] transformed = new Vector3f[ vertices.length ];

    for ( int i=0; i<vertices.length; i++ ) {
      transformed[i] = vertices[i].preMultiply( this, null );
    }

    return transformed;
  }

  /**
   * Transform (pre-multiply) the list of Vector3f vertices by this
   * {@link Matrix4f} matrix.  Returns a new list of transformed (copied)
   * vertices.
   *
   * @param vertices the input vertices
   * @return a transformed list of Vector3f's representing the result
   */
  public List<Vector3f> transform( List<Vector3f> vertices ) {
    List<Vector3f> transformed = new ArrayList<Vector3f>();

    for ( int i=0; i<vertices.size(); i++ ) {
      transformed.add( vertices.get(i).preMultiply( this, null ) );
    }

    return transformed;
  }

  /**
   * Right-hand post-multiply theta radians around the X axis, without
   * re-projecting w values.
   *
   * @param theta the rotation amount in radians
   */
  public void rotateX(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);
    
    for ( int i=0; i<3; i++ ) {
      // Only rows 1 and 2 of the first three columns change, which left-multiplies the 3x3 part by
      // the rotation of setRotateX; the translation column is not rotated. t holds the old row-1
      // value because row 1 is overwritten before row 2 uses it.
      float t = mtx[i*4+1];
      mtx[i*4+1] = t * rcos  - mtx[i*4+2] * rsin;
      mtx[i*4+2] = t * rsin  + mtx[i*4+2] * rcos;     
    }
  }
  
  /**
   * Right-hand post-multiply theta radians around the Y axis, without
   * re-projecting w values.
   *
   * @param theta the rotation amount in radians
   */
  public void rotateY(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);
    
    for ( int i=0; i<3; i++ ) {
      // Same as rotateX for rows 0 and 2, with the signs of setRotateY.
      float t = mtx[i*4];
      mtx[i*4] = t * rcos + mtx[i*4+2] * rsin;
      mtx[i*4+2] = mtx[i*4+2] * rcos - t * rsin;
    }
  }
  
  /**
   * Right-hand post-multiply theta radians around the Z axis, without
   * re-projecting w values.
   *
   * @param theta the rotation amount in radians
   */
  public void rotateZ(float theta) {
    float rsin = (float)Math.sin(theta);
    float rcos = (float)Math.cos(theta);    
    
    for ( int i=0; i<3; i++ ) {
      // Same as rotateX for rows 0 and 1, with the signs of setRotateZ.
      float t = mtx[i*4];
      mtx[i*4] = t * rcos - mtx[i*4+1] * rsin;
      mtx[i*4+1] = t * rsin + mtx[i*4+1] * rcos;
    }
  }  
    

  /**
   * Transpose this matrix in place.
   */
  public void transpose() {
    // Every entry is read from the copy, because swapping in place would overwrite values still to
    // be read.
    for (int i=0; i<mtx.length; i++) { scratch[i] = mtx[i]; }
    
    mtx[0] = scratch[0];
    mtx[1] = scratch[4];
    mtx[2] = scratch[8];
    mtx[3] = scratch[12];
    
    mtx[4] = scratch[1];
    mtx[5] = scratch[5];
    mtx[6] = scratch[9];
    mtx[7] = scratch[13];
    
    mtx[8] = scratch[2];
    mtx[9] = scratch[6];
    mtx[10] = scratch[10];
    mtx[11] = scratch[14];
    
    mtx[12] = scratch[3];
    mtx[13] = scratch[7];
    mtx[14] = scratch[11];
    mtx[15] = scratch[15];    
  }
  
  /**
   * Apply a rotation about the offsets
   * by the number of radians around the vector (u,v,w) to this Matrix4f.
   * [u v w] defines the "vector", theta is the angle of rotation.
   * [ox oy oz] represents a rotation offset for the rotation.
   * Use (0,0,0) offset for rotation around origin.
   *
   * @param ox x offset for the center of rotation
   * @param oy y offset for the center of rotation
   * @param oz z offset for the center of rotation
   * @param u the x-component of the vector around which to rotate
   * @param v the y-component of the vector around which to rotate
   * @param w the z-component of the vector around which to rotate
   * @param theta angle in radians
   */
  public void rotate(float ox, float oy, float oz, float u, float v, float w, float theta) {
    rotate( ox, oy, oz, u,v,w, theta, scratch );       
  }
  
  /**
   * Apply a rotation about the {@link Vector3f} o
   * by the number of radians around the {@link Vector3f} v to this Matrix4f.
   *
   * @param radians angle in radians
   * @param o center of rotation, or offset
   * @param v vector around which to rotate
   */
  public void rotate(float radians, Vector3f o, Vector3f v) {
    rotate( o.x, o.y, o.z, v.x, v.y, v.z, radians );    
  }
  
  /**
   * Apply a rotation about the offsets
   * by the number of radians around the vector (u,v,w) to this Matrix4f.
   * [u v w] defines the "vector", theta is the angle of rotation.
   * [ox oy oz] represents a rotation offset for the rotation.
   * Use (0,0,0) offset for rotation around origin.
   * Does nothing if (u,v,w) is (nearly) zero.
   *
   * @param ox x offset for the center of rotation
   * @param oy y offset for the center of rotation
   * @param oz z offset for the center of rotation
   * @param u the x-component of the vector around which to rotate
   * @param v the y-component of the vector around which to rotate
   * @param w the z-component of the vector around which to rotate
   * @param theta angle in radians
   * @param txMtx a temporary 16-element array to use for intermediate calculations
   */ 
  public void rotate(float ox, float oy, float oz, float u, float v, float w, float theta, float[] txMtx) {
    // Builds the rotation about the line through (ox,oy,oz) along (u,v,w) and combines it through
    // postMultiply, so it takes effect after the existing transform. Dividing by l2, with l inside
    // the sine terms, normalizes the axis, so (u,v,w) need not be unit length. Example: axis
    // (0,0,2), theta PI/2 and zero offset give txMtx[0] = 0 and txMtx[1] = (2*2*1)/4 = 1, the same
    // as setRotateZ(PI/2).
    float u2 = u*u;
    float v2 = v*v;
    float w2 = w*w;
    float l2 = u2+v2+w2;
    // An axis shorter than about 3.2e-5 (l2 below 1e-9) would divide by a near-zero length, so the
    // matrix is left unchanged.
    if ( l2 < 1e-9f ) { return; }

    float cosT = (float)Math.cos(theta);
    float sinT = (float)Math.sin(theta);
    float l = (float)Math.sqrt(l2);

    txMtx[0] = ((v2+w2)*cosT + u2)/l2;
    txMtx[0] = ((v2+w2)*cosT + u2)/l2;
    txMtx[1] = (u*v*(1-cosT) + w*l*sinT)/l2;
    txMtx[2] = (u*w*(1-cosT) - v*l*sinT)/l2;
    txMtx[3] = 0.0f;

    txMtx[4] = (u*v*(1-cosT) - w*l*sinT)/l2;
    txMtx[5] = ((u2+w2)*cosT + v2)/l2;
    txMtx[6] = (v*w*(1-cosT) +u*l*sinT)/l2;
    txMtx[7] = 0.0f;

    txMtx[8] = (u*w*(1-cosT) + v*l*sinT)/l2;
    txMtx[9] = (v*w*(1-cosT) - u*l*sinT)/l2;
    txMtx[10] = ((u2 + v2)*cosT + w2)/l2;
    txMtx[11] = 0.0f;

    // The translation column keeps every point on the axis fixed. Example: offset (1,0,0), axis
    // (0,0,1) and theta PI give txMtx[0] = -1 and txMtx[12] = (1*1*2)/1 = 2, so the origin goes to
    // (2,0,0) while (1,0,0) maps to -1+2 = 1 and stays put.
    txMtx[12] = ((ox*(v2+w2) - u*(oy*v + oz*w))*(1-cosT) + (oy*w - oz*v)*l*sinT)/l2;
    txMtx[13] = ((oy*(u2+w2) - v*(ox*u + oz*w))*(1-cosT) + (oz*u - ox*w)*l*sinT)/l2;
    txMtx[14] = ((oz*(u2+v2) - w*(ox*u + oy*v))*(1-cosT) + (ox*v - oy*u)*l*sinT)/l2;
    txMtx[15] = 1.0f;

    // txMtx must not be this matrix's own array, because postMultiply overwrites mtx while it is
    // still reading from other.
    postMultiply(txMtx);    
  }  

  /**
   * Set the specified rotation operations about the offsets
   * by the number of radians around the vector (u,v,w) into this Matrix4f,
   * replacing its contents instead of combining with them.
   * [u v w] defines the "vector", theta is the angle of rotation.
   * [ox oy oz] represents a rotation offset for the rotation.
   * Use (0,0,0) offset for rotation around origin.
   *
   * @param ox x offset for the center of rotation
   * @param oy y offset for the center of rotation
   * @param oz z offset for the center of rotation
   * @param u the x-component of the vector around which to rotate
   * @param v the y-component of the vector around which to rotate
   * @param w the z-component of the vector around which to rotate
   * @param theta the angle in radians
   */
  public void setRotation(float ox, float oy, float oz, float u, float v, float w, float theta) {
    // Entries are written straight into this matrix's array, and all 16 are replaced.
    float[] txMtx = this.mtx;

    float u2 = u*u;
    float v2 = v*v;
    float w2 = w*w;
    float l2 = u2+v2+w2;
    // If the axis is too short the method returns with the old contents still in place, not a
    // rotation or the identity.
    if ( l2 < 1e-9f ) { return; }

    float cosT = (float)Math.cos(theta);
    float sinT = (float)Math.sin(theta);
    float l = (float)Math.sqrt(l2);

    txMtx[0] = ((v2+w2)*cosT + u2)/l2;
    txMtx[1] = (u*v*(1-cosT) + w*l*sinT)/l2;
    txMtx[2] = (u*w*(1-cosT) - v*l*sinT)/l2;
    txMtx[3] = 0.0f;

    txMtx[4] = (u*v*(1-cosT) - w*l*sinT)/l2;
    txMtx[5] = ((u2+w2)*cosT + v2)/l2;
    txMtx[6] = (v*w*(1-cosT) +u*l*sinT)/l2;
    txMtx[7] = 0.0f;

    txMtx[8] = (u*w*(1-cosT) + v*l*sinT)/l2;
    txMtx[9] = (v*w*(1-cosT) - u*l*sinT)/l2;
    txMtx[10] = ((u2 + v2)*cosT + w2)/l2;
    txMtx[11] = 0.0f;

    txMtx[12] = ((ox*(v2+w2) - u*(oy*v + oz*w))*(1-cosT) + (oy*w - oz*v)*l*sinT)/l2;
    txMtx[13] = ((oy*(u2+w2) - v*(ox*u + oz*w))*(1-cosT) + (oz*u - ox*w)*l*sinT)/l2;
    txMtx[14] = ((oz*(u2+v2) - w*(ox*u + oy*v))*(1-cosT) + (ox*v - oy*u)*l*sinT)/l2;
    txMtx[15] = 1.0f;  
  }  
  
  /**
   * Scale this matrix by the specified x, y, z values.
   *
   * @param x the x scale component
   * @param y the y scale component
   * @param z the z scale component
   */
  public void scale(float x, float y, float z) {

    // Rows 0, 1 and 2 of the 3x3 part are multiplied by x, y and z; the translation column is left
    // unscaled.
    for ( int i=0; i<3; i++ ) {
      mtx[i*4] *= x;
      mtx[i*4+1] *= y;
      mtx[i*4+2] *= z;
    }
  }

  /**
   * Given the rotation matrix that is in the form of Euler angles, calculate
   * the rotation angles for the x, then y, then z axis. There may be other
   * equivalent rotations in the form of rX, rY, rZ added to or subtracted
   * from 180, but we only provide one set of an infinite set of possible
   * answers. Think of these as the angles required to rotate something
   * using mtx, starting from the identity matrix.
   *
   * @return A Vector3f with the angles required to produce the rotation
   * represented by the matrix in Euler angles about x, y, then z axis.
   */
  public Vector3f getRotationAngles() {
    Vector3f angles = new Vector3f();

    // mtx[8] is row 0, column 2. asin gives a value in [-PI/2, PI/2], and NaN if mtx[8] lies
    // outside [-1, 1].
    angles.y = (float)Math.asin(mtx[8]);
    double c = Math.cos(angles.y);


    // Example: for setRotateX(theta), mtx[8] = 0, so y = 0, c = 1 and x = atan2(sin, cos) = theta.
    if (Math.abs(c) > 0.00001) {

      double tRx = mtx[10] / c;
      double tRy = -mtx[9] / c;

      angles.x = (float)Math.atan2(tRy, tRx);
      tRx = mtx[0] / c;
      tRy = -mtx[4] / c;
      angles.z = (float)(Math.atan2(tRy, tRx));

    } else {

      // Near y = ±PI/2 the x and z rotations share one axis, so x is pinned to 0 and the whole
      // turn is given to z.
      angles.x = 0f;
      double tRx = mtx[5];
      double tRy = mtx[1];
      angles.z = (float)Math.atan2(tRy, tRx);

    }

    // atan2 returns values in [-PI, PI] and asin in [-PI/2, PI/2], so one add of 2*PI brings each
    // angle into [0, 2*PI). Example: setRotateX(-PI/2) gives x = -PI/2, reported as 3*PI/2.
    if (angles.x < 0.0) {
      angles.x += 6.283185307179586; // PI x 2
    } else if (angles.x > 6.283185307179586) {
      angles.x -= 6.283185307179586;
    }
    if (angles.y < 0.0) {
      angles.y += 6.283185307179586;
    } else if (angles.y > 6.283185307179586) {
      angles.y -= 6.283185307179586;
    }
    if (angles.z < 0.0) {
      angles.z += 6.283185307179586;
    } else if (angles.z > 6.283185307179586) {
      angles.z -= 6.283185307179586;
    }

    // Angles within 0.001 of zero are snapped to exactly 0, which also turns -0.0f into 0.0f.
    if (angles.x < 0.001 && angles.x > -0.001) angles.x = 0f;
    if (angles.y < 0.001 && angles.y > -0.001) angles.y = 0f;
    if (angles.z < 0.001 && angles.z > -0.001) angles.z = 0f;

    if (angles.x == 0f) angles.x = Math.abs(angles.x);
    if (angles.y == 0f) angles.y = Math.abs(angles.y);
    if (angles.z == 0f) angles.z = Math.abs(angles.z);

    if (6.283185307179586 - angles.x < 0.001) angles.x = 0f;
    if (6.283185307179586 - angles.y < 0.001) angles.y = 0f;
    if (6.283185307179586 - angles.z < 0.001) angles.z = 0f;

    return angles;
  }
  
  @Override
  public String toString() {    
    // Printed row by row, so the output reads in the usual matrix layout despite the column-major
    // storage.
    return ("\n "+mtx[0]+", "+mtx[4]+", "+mtx[8]+", "+mtx[12]+"\n "+mtx[1]+", "+mtx[5]+", "+mtx[9]+", "+mtx[13]+"\n "+mtx[2]+", "+mtx[6]+", "+mtx[10]+", "+mtx[14]+"\n "+mtx[3]+", "+mtx[7]+", "+mtx[11]+", "+mtx[15]);
  }
  
  /**
   * 16-element array in column-major order like openGL
   */
  private float[] mtx;
}
