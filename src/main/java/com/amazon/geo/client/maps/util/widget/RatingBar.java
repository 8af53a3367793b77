/*
 * Draws a row of star bitmaps whose size follows the view, and lets the user set a rating by
 * touch. Measuring derives the width from the height, or the reverse, using the full icon's
 * width/height ratio. onSizeChanged then fixes the per-star width mSize, which both onDraw and the
 * touch mapping depend on. Touches go first to a GestureDetector, whose tap handling can clear the
 * rating; unhandled events set it from the x position. Every change runs through setRating, which
 * updates the accessibility text, redraws and notifies the listener.
 */
package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MessageFormatter;

/**
 * Custom RatingBar which uses custom icon input and allows for varying the width/height ratio.
 */
public class RatingBar extends View implements BaseRatingBarView {

    private final GestureDetector mGestureDetector;

    private final int mStarPadding;
    private final int mNumStars;
    /**
     * Width in pixels of one star slot, set in onSizeChanged; onDraw steps by it and the touch
     * mapping divides by it.
     */
    private int mSize;

    private float mRating;
    /**
     * Rating as it was at the last ACTION_DOWN, so a tap can tell whether it hit the star that was
     * already selected.
     */
    private float mSavedRating;
    private final boolean mIsIndicator;

    private final Bitmap mFullIcon;
    private final Bitmap mHalfIcon;
    private final Bitmap mEmptyIcon;
    private final int mImageWidth;
    private final int mImageHeight;
    private final float mImageRatio;

    private final Rect mDstRect;

    private OnRatingBarChangeListener mListener;

    private final MessageFormatter mFormatter;

    public RatingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        try {
            // Styleable indices are read by position: 0 is the indicator flag, 1 the star count
            // (default 5), 5 the padding between stars, and 2 to 4 the full, half and empty icons.
            mIsIndicator = typedArray.getBoolean(0, false);
            mNumStars = typedArray.getInt(1, 5);
            mStarPadding = typedArray.getDimensionPixelSize(5, 0);

            int fullStarId = typedArray.getResourceId(2, R.drawable.rating_star_full);
            int halfStarId = typedArray.getResourceId(3, R.drawable.rating_star_half);
            int emptyStarId = typedArray.getResourceId(4, R.drawable.rating_star_empty);

            Resources resources = context.getResources();

            mFullIcon = BitmapFactory.decodeResource(resources, fullStarId);
            mHalfIcon = BitmapFactory.decodeResource(resources, halfStarId);
            mEmptyIcon = BitmapFactory.decodeResource(resources, emptyStarId);
        } finally {
            typedArray.recycle();
        }

        // Only the full icon's size sets the aspect ratio; the half and empty icons are scaled
        // into the same rectangle when drawn.
        mImageWidth = mFullIcon.getWidth();
        mImageHeight = mFullIcon.getHeight();
        mImageRatio = ((float) mImageWidth) / ((float) mImageHeight);

        mDstRect = new Rect();

        mGestureDetector = new GestureDetector(context, new GestureListener());
        mFormatter = Required.from(context, MessageFormatter.class);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int layoutHeight;
        switch (layoutParams.height) {
        case ViewGroup.LayoutParams.WRAP_CONTENT:
            layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            break;

        case ViewGroup.LayoutParams.MATCH_PARENT:
            // resolveSize with Integer.MAX_VALUE yields the spec's size under EXACTLY or AT_MOST,
            // and stays Integer.MAX_VALUE under UNSPECIFIED.
            layoutHeight = resolveSize(Integer.MAX_VALUE, heightMeasureSpec);
            break;

        default:
            layoutHeight = layoutParams.height;
            break;
        }

        int layoutWidth;
        switch (layoutParams.width) {
        case ViewGroup.LayoutParams.WRAP_CONTENT:
            // When the width wraps, a wrapped height falls back to the icon height; the width is
            // then n stars at that height times the ratio, plus n-1 gaps. For example, height 40,
            // ratio 1, 5 stars and padding 4 give 200 + 16 = 216.
            layoutHeight = (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) ? mImageHeight : layoutHeight;
            layoutWidth = (int) (layoutHeight * mImageRatio * mNumStars + mStarPadding * (mNumStars - 1));
            break;

        case ViewGroup.LayoutParams.MATCH_PARENT:
            layoutWidth = resolveSize(Integer.MAX_VALUE, widthMeasureSpec);
            break;

        default:
            layoutWidth = layoutParams.width;
            break;
        }

        if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Reverses the width formula: 216 wide, 5 stars, padding 4 and ratio 1 give (216 - 16)
            // / 5 = 40 high.
            layoutHeight = (int) ((layoutWidth - (mNumStars - 1) * mStarPadding) / (((float) mNumStars) * mImageRatio));
        }

        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle is reused across draws, so it is moved back to the left edge before
        // stepping through the stars.
        mDstRect.offsetTo(0, 0);

        for (int i = 0; i < mNumStars; i++) {
            // How much of star i the rating covers picks the icon: under 0.25 draws empty, under
            // 0.75 draws half, anything else draws full. A rating of 2.5 out of five draws two
            // full, one half and two empty stars.
            float starFill = mRating - i;
            if (starFill < 0.25f) {
                canvas.drawBitmap(mEmptyIcon, null, mDstRect, null);
            } else if (starFill < 0.75f) {
                canvas.drawBitmap(mHalfIcon, null, mDstRect, null);
            } else {
                canvas.drawBitmap(mFullIcon, null, mDstRect, null);
            }
            mDstRect.offset(mSize + mStarPadding, 0);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Splits the width left after n-1 gaps evenly, and integer division drops any remainder:
        // (216 - 16) / 5 = 40. Every star is drawn at the full view height.
        mSize = (w - mStarPadding * (mNumStars-1)) / mNumStars;
        mDstRect.set(0, 0, mSize, h);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // An indicator bar returns false so the event is not consumed and the rating never changes
        // from touch.
        if (mIsIndicator) {
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Saved before the gesture detector or the x mapping below can change mRating.
            mSavedRating = mRating;
        }

        // Events the detector does not report as handled set the rating straight from the finger's
        // x position, which makes the rating follow a drag.
        if (!mGestureDetector.onTouchEvent(event)) {
            float x = event.getX();
            int newRating = getRatingFromXCoordinate(x);

            // Touch ratings are whole numbers, so a fractional rating set in code is replaced by
            // the touched value; the listener fires only when the value actually differs.
            if (newRating != mRating) {
                setRating(newRating);
            }

        }
        return true;
    }

    private int getRatingFromXCoordinate(final float x) {
        if (x > 0) {
            // Each slot is one star plus one gap, and half a gap counts toward the next star. With
            // 40-pixel stars and padding 4, x = 50 gives 1 + 52 / 44, truncated to 2; the result
            // is capped at the star count, and x of 0 or less gives 0.
            int newRating = (int) (1 + (x + mStarPadding/2) / (mSize + mStarPadding));
            return Math.min(newRating, mNumStars);
        } else {
            return 0;
        }
    }

    @Override
    public void setRating(final float rating) {
        mRating = rating;
        // The content description is rebuilt on every change so screen readers read the current
        // rating.
        setContentDescription(mFormatter.formatRatings(rating));
        invalidate();
        if (mListener != null) {
            mListener.onRatingBarRatingChanged(this, mRating);
        }
    }

    @Override
    public float getRating() {
        return mRating;
    }

    @Override
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            float x = e.getX();
            int newRating = getRatingFromXCoordinate(x);

            // Tapping the star that was the rating before this touch clears the bar to zero; any
            // other tap selects the tapped star.
            if (newRating == mSavedRating) {
                setRating(0.0f);
            } else {
                setRating(newRating);
            }
            return true;
        }
    }
}
