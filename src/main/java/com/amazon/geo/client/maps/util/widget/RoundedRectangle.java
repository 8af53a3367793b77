/*
 * Fills its bounds with a rounded rectangle in one paint colour, and can add an outline by
 * painting a full-size rounded rectangle first and then drawing the fill inset over it. Corner
 * radii and the outline inset come from styled attributes read once in the constructor. The
 * colours and the outline switch are set through public methods and are used at the next draw.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.geo.client.maps.common.R;

/**
 * View that draws a rounded rectangle. Supports a single color and an optional outline.
 */
public class RoundedRectangle extends View {
    private final Paint mRectPaint;
    private final Paint mOutlinePaint;
    private boolean mOutlineEnabled;
    private final int mCornerRadiusX;
    private final int mCornerRadiusY;
    private final int mOutlinePadding;


    public RoundedRectangle(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mRectPaint = new Paint();
        mOutlinePaint = new Paint();
        mOutlineEnabled = false;

        // Get attributes
        TypedArray attributes = null;
        try {
            if (attrs != null) {
                // Without an AttributeSet no TypedArray is obtained, and getStyledDimension turns
                // every dimension into 0, giving square corners and no inset.
                attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectangle);
            }
            // Indices 0 and 1 are the horizontal and vertical corner radii and 2 is the outline
            // inset, all read as pixel offsets.
            mCornerRadiusX = getStyledDimension(attributes, 0);
            mCornerRadiusY = getStyledDimension(attributes, 1);
            mOutlinePadding = getStyledDimension(attributes, 2);

        } finally {
            if (attributes != null) {
                attributes.recycle();
            }
        }

        mRectPaint.setAntiAlias(true);
        mOutlinePaint.setAntiAlias(true);
    }

    public RoundedRectangle(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRectangle(final Context context) {
        this(context, null, 0);
    }

    public void setColor(final int color) {
        mRectPaint.setColor(color);
    }

    public void enableOutline(final int color) {
        mOutlineEnabled = true;
        mOutlinePaint.setColor(color);
    }

    public void disableOutline() {
        mOutlineEnabled = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        // The outline is the full-size shape in the outline colour; the fill is then drawn inset
        // by mOutlinePadding on every side with the same radii. On a 100 by 50 view with inset 3,
        // the fill spans 3 to 97 by 3 to 47, leaving a 3-pixel band of outline.
        if (mOutlineEnabled) {
            // Draws the outline
            canvas.drawRoundRect(rectF, mCornerRadiusX, mCornerRadiusY, mOutlinePaint);
            // Draws the rect within the outline
            rectF = new RectF(mOutlinePadding, mOutlinePadding, getWidth() - mOutlinePadding, getHeight() - mOutlinePadding);
        }

        canvas.drawRoundRect(rectF, mCornerRadiusX, mCornerRadiusY, mRectPaint);
    }

    private int getStyledDimension(final TypedArray attributes, final int resId) {
        return attributes != null ? attributes.getDimensionPixelOffset(resId, 0) : 0;
    }
}
