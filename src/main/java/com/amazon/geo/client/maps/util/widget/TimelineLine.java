package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.Comparisons;

/**
 * Draws one segment of a vertical timeline: a connector from the previous segment, its own line
 * down toward the next one, and a circle for its TimelineGroup. setSegment must be called before
 * the view is drawn.
 */
public class TimelineLine extends View
{
  /**
   * One Paint per explicit segment color, each copied from mSolidLinePaint on first use. These
   * entries keep their own color, so desaturateColors does not affect them. clear() empties the
   * cache.
   */
  private SparseArray<Paint> mPaintColorMap = new SparseArray<Paint>();

  private final int mSegmentOffset;
  private final int mDashedLineOnLength;
  private final int mDashedLineOffLength;
  private final int mCircleRadius;
  private final int mSubItemCircleRadius;
  private final int mCircleCenterRadius;
  private final int mLineRadius;
  private final int mOutlineLinePadding;
  private final int mOutlineCirclePadding;
  private final int mPrimaryLineColor;
  private final int mPrimaryWaypointColor;
  private final int mPrimaryEndpointColor;
  private final int mDesaturatedLineColor;
  private final int mDesaturatedWaypointColor;
  private final int mDesaturatedEndpointColor;
  private final int mBackgroundColor;
  private final int mOutlineColor;
  private final int mCircleBorderPadding;
  private final int mCircleOffset;

  private final Paint mBasePaint;
  private final Paint mWaypointPaint;
  private final Paint mEndpointPaint;
  private final Paint mSolidLinePaint;
  private final Paint mDashedLinePaint;
  private final Paint mOutlineDashedLinePaint;
  private final Paint mOutlineLinePaint;
  private final Paint mCircleCenterPaint;
  private final Paint mCircleBorderPaint;
  private final Paint mCircleOutlinePaint;

  private TimelineGroup mGroup;
  private SegmentParameters mParameter;
  private TimelineLine mPrevSegment;
  private boolean mIsLastSegment;

  public TimelineLine(Context context)
  {
    this(context, null, 0);
  }

  public TimelineLine(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  /**
   * Without attrs, no styled values are read and every dimension and color below stays 0. The
   * indices are positions in R.styleable.TimelineLine, so they must follow the order of that
   * declaration.
   */
  public TimelineLine(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    TypedArray styledAttributes = null;
    final int segmentOffset;
    final int shadowRadius;
    final int shadowDx;
    final int shadowDy;
    final int shadowColor;
    final int circleCenterColor;

    try
    {
      if (attrs != null)
      {
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TimelineLine);
      }

      // Index 0 only feeds mCircleOffset. Index 1 is the separate offset added to line ends and to
      // top-level circles.
      segmentOffset = getStyledDimension(styledAttributes, 0);
      mSegmentOffset = getStyledDimension(styledAttributes, 1);

      mDashedLineOnLength = getStyledDimension(styledAttributes, 2);
      mDashedLineOffLength = getStyledDimension(styledAttributes, 3);

      mCircleRadius = getStyledDimension(styledAttributes, 4);
      mSubItemCircleRadius =
          getStyledDimension(styledAttributes, 5);
      mCircleCenterRadius =
          getStyledDimension(styledAttributes, 6);

      mLineRadius = getStyledDimension(styledAttributes, 7);
      mOutlineLinePadding =
          getStyledDimension(styledAttributes, 8);
      mOutlineCirclePadding =
          getStyledDimension(styledAttributes, 9);

      shadowRadius = getStyledDimension(styledAttributes, 11);
      shadowDx = getStyledDimension(styledAttributes, 12);
      shadowDy = getStyledDimension(styledAttributes, 13);
      shadowColor = getStyledColor(styledAttributes, 22);

      mPrimaryLineColor = getStyledColor(styledAttributes, 14);
      mPrimaryWaypointColor =
          getStyledColor(styledAttributes, 15);
      mPrimaryEndpointColor =
          getStyledColor(styledAttributes, 16);
      circleCenterColor =
          getStyledColor(styledAttributes, 17);
      mDesaturatedLineColor =
          getStyledColor(styledAttributes, 23);
      mDesaturatedWaypointColor =
          getStyledColor(styledAttributes, 24);
      mDesaturatedEndpointColor =
          getStyledColor(styledAttributes, 25);
      mBackgroundColor = getStyledColor(styledAttributes, 20);
      mOutlineColor = getStyledColor(styledAttributes, 21);

      mCircleBorderPadding =
          getStyledDimension(styledAttributes, 19);
    }
    finally
    {
      // Recycling happens even when a read throws, since a TypedArray must be handed back after
      // use.
      if (null != styledAttributes)
      {
        styledAttributes.recycle();
      }
    }

    // This is the y of a circle center. For example, a radius of 10 and a segment offset of 4 put
    // the center 14 px below the top.
    mCircleOffset = mCircleRadius + segmentOffset;

    mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    // The shadow is set on the base paint so that every paint copied from it inherits the shadow.
    mBasePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

    final Paint shadowPaint = new Paint(mBasePaint);
    shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

    mWaypointPaint = new Paint(shadowPaint);
    mWaypointPaint.setColor(mPrimaryWaypointColor);

    mEndpointPaint = new Paint(shadowPaint);
    mEndpointPaint.setColor(mPrimaryEndpointColor);

    mSolidLinePaint = new Paint(mBasePaint);
    mSolidLinePaint.setColor(mPrimaryLineColor);
    // FILL_AND_STROKE lets drawRect fill the whole line, and per-color paints copied in getPaint
    // share this style.
    mSolidLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    mDashedLinePaint = new Paint(mSolidLinePaint);
    mDashedLinePaint.setStyle(Paint.Style.STROKE);
    // The stroke is centered on the path, so its width is the diameter. A line radius of 3 gives 6
    // px, the same width as the solid rectangle.
    mDashedLinePaint.setStrokeWidth(mLineRadius * 2);

    mOutlineDashedLinePaint = new Paint(mDashedLinePaint);
    // This stroke is wider by the padding on each side. With radius 3 and padding 1 it is 8 px,
    // drawn under the dashed fill.
    mOutlineDashedLinePaint.setStrokeWidth((mLineRadius + mOutlineLinePadding) * 2);
    mOutlineDashedLinePaint.setColor(mOutlineColor);

    mOutlineLinePaint = new Paint(mBasePaint);
    mOutlineLinePaint.setColor(mOutlineColor);

    mCircleCenterPaint = new Paint(mBasePaint);
    mCircleCenterPaint.setColor(circleCenterColor);

    mCircleBorderPaint = new Paint(mBasePaint);
    mCircleBorderPaint.setColor(mBackgroundColor);

    mCircleOutlinePaint = new Paint(mBasePaint);
    mCircleOutlinePaint.setColor(mOutlineColor);

    if (shadowRadius != 0)
    {
      // Shadows are drawn on a software layer
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  /**
   * Only the waypoint, endpoint, solid and dashed line paints switch colors; outline, border,
   * center and cached per-color paints keep theirs. Nothing is invalidated here, so the change
   * shows on the next draw.
   */
  public void desaturateColors(boolean isDesaturated)
  {
    if (isDesaturated)
    {
      mWaypointPaint.setColor(mDesaturatedWaypointColor);
      mEndpointPaint.setColor(mDesaturatedEndpointColor);
      mSolidLinePaint.setColor(mDesaturatedLineColor);
      mDashedLinePaint.setColor(mDesaturatedLineColor);
    }
    else
    {
      mWaypointPaint.setColor(mPrimaryWaypointColor);
      mEndpointPaint.setColor(mPrimaryEndpointColor);
      mSolidLinePaint.setColor(mPrimaryLineColor);
      mDashedLinePaint.setColor(mPrimaryLineColor);
    }
  }

  /**
   * @param group
   *          the associated {@link TimelineGroup}
   * @param isDashed
   *          draw a dashed line for this item
   * @param color
   *          color to draw the associated {@link TimelineGroup} circle and line
   * @param hollowCircle
   *          draw a hollow circle for this item
   * @param prevSegment
   *          The line associated with the previous item
   * @param isLastSegment
   *          This line is associated with the last item
   */
  public void setSegment(TimelineGroup group,
      boolean isDashed,
      Integer color,
      boolean hollowCircle,
      TimelineLine prevSegment,
      boolean isLastSegment)
  {
    // onDraw dereferences mGroup and mParameter, and reads the previous segment's parameters, so
    // all of them must be set first.
    mGroup = group;
    mParameter = new SegmentParameters(isDashed, color, hollowCircle);
    mPrevSegment = prevSegment;
    mIsLastSegment = isLastSegment;
  }

  public void clear()
  {
    mGroup = null;
    mParameter = null;
    mPaintColorMap.clear();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    final int width;
    // The height is the larger of the group height and the parent's size, whatever the spec mode.
    // It is 0 when no group is set.
    int height = mGroup == null ? 0 : mGroup.getHeight();
    final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    if (parentHeight > height)
    {
      height = parentHeight;
    }

    // For example, a radius of 10 and border padding of 2 give a width of 24.
    width = 2 * (mCircleRadius + mCircleBorderPadding);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    final int middle = (int) (canvas.getWidth() / 2.0);
    // With a circle offset of 14, a segment offset of 4 and a group height of 60, the line runs
    // from 18 to 78.
    final int yStart = mCircleOffset + mSegmentOffset;
    final int yStop = mGroup.getHeight() + mCircleOffset + mSegmentOffset;

    // The connector from the top edge uses the previous segment's style and color, so the line
    // reads as one across stacked views.
    if (mPrevSegment != null)
    {
      final SegmentParameters previousParams = mPrevSegment.getParameter();
      if (previousParams.isDashed)
      {
        drawDashedLine(canvas, middle, 0, yStart);
      }
      else
      {
        drawSolidLine(canvas, middle, 0, yStart, previousParams.color);
      }
    }

    // The last segment draws no line below its circle.
    if (!mIsLastSegment)
    {
      if (mParameter.isDashed)
      {
        drawDashedLine(canvas, middle, yStart, yStop);
      }
      else
      {
        drawSolidLine(canvas, middle, yStart, yStop, mParameter.color);
      }
    }

    // The circle is drawn after the lines so that it covers them.
    if (mGroup.isVisible())
    {
      final int adjustedOffset;

      // Sub groups are drawn without the segment offset
      if (!mGroup.isSubGroup())
      {
        adjustedOffset = mSegmentOffset;
      }
      else
      {
        adjustedOffset = 0;
      }

      // isEndpoint is false here, so a null color falls back to the waypoint paint.
      drawCircle(canvas,
          middle,
          mCircleOffset + adjustedOffset,
          false,
          mParameter.color,
          mParameter.hollowCircle,
          mGroup.isSubGroup());
    }
  }

  /**
   * Returns 0 when there are no attributes or the attribute is missing.
   */
  private int getStyledColor(TypedArray styledAttributes, int index)
  {
    int color = 0;
    if (null != styledAttributes)
    {
      color = styledAttributes.getColor(index, 0);
    }
    return color;
  }

  /**
   * Returns 0 when there are no attributes or the attribute is missing. getDimensionPixelOffset
   * truncates to whole pixels.
   */
  private int getStyledDimension(TypedArray styledAttributes, int index)
  {
    int dimension = 0;
    if (null != styledAttributes)
    {
      dimension = styledAttributes.getDimensionPixelOffset(index, 0);
    }
    return dimension;
  }

  /**
   * Creates one paint per color lazily, copying the solid line paint's style and shadow.
   */
  private Paint getPaint(int color)
  {
    Paint paint = mPaintColorMap.get(color);
    if (paint == null)
    {
      paint = new Paint(mSolidLinePaint);
      paint.setColor(color);
      mPaintColorMap.append(color, paint);
    }

    return paint;
  }

  /**
   * @param canvas
   *          paint the circle onto its associated canvas
   * @param startX
   *          x position of the circle center
   * @param startY
   *          y position of the circle center
   * @param isEndpoint
   *          marks this {@link TimelineGroup} as the endpoint of this
   *          {@link TimelineLine}
   * @param color
   *          color to draw the circle as, if no color is provided
   *          the endpoint or waypoint paint will be used
   * @param hollow
   *          draws a hollow circle, otherwise circle is filled
   * @param isSubItem
   *          the circle is associated with a sub-item, it should be smaller
   */
  private void drawCircle(Canvas canvas,
      float startX,
      float startY,
      boolean isEndpoint,
      Integer color,
      boolean hollow,
      boolean isSubItem)
  {
    final Paint paintToUse;
    final int radiusToUse;
    if (color != null)
    {
      paintToUse = getPaint(color);
    }
    else
    {
      if (isEndpoint)
      {
        paintToUse = mEndpointPaint;
      }
      else
      {
        paintToUse = mWaypointPaint;
      }
    }
    if (isSubItem)
    {
      radiusToUse = mSubItemCircleRadius;
    }
    else
    {
      radiusToUse = mCircleRadius;
    }
    // A background-colored disc, larger by the border padding, separates the circle from the line
    // behind it.
    canvas.drawCircle(startX, startY, mCircleBorderPadding + radiusToUse, mCircleBorderPaint);

    // When the fill is close to the background, an outline-colored disc is drawn first and the
    // fill is shrunk on top of it. With radius 10 and padding 2, this leaves a 2 px ring.
    if (Comparisons.areColorsWithinDefaultDistance(paintToUse.getColor(), mBackgroundColor))
    {
      canvas.drawCircle(startX, startY, radiusToUse, mOutlineLinePaint);
      canvas.drawCircle(startX, startY, radiusToUse - mOutlineCirclePadding, paintToUse);
    }
    else
    {
      canvas.drawCircle(startX, startY, radiusToUse, paintToUse);
    }

    // The center dot appears only for hollow circles with a positive center radius.
    if (hollow && mCircleCenterRadius > 0)
    {
      canvas.drawCircle(startX, startY, mCircleCenterRadius, mCircleCenterPaint);
    }
  }

  /**
   * @param canvas
   *          paint the line onto its associated canvas
   * @param middle
   *          x position of the line center
   * @param startY
   *          y position of the start of the line
   * @param stopY
   *          y position of the end of the line
   * @param color
   *          color to draw the line as, if no color is provided
   *          the solid line paint will be used
   */
  private void drawSolidLine(Canvas canvas, float middle, float startY, float stopY, Integer color)
  {
    final int r = mLineRadius;
    Paint paintToUse = mSolidLinePaint;

    if (color != null)
    {
      paintToUse = getPaint(color);
    }

    // The wider outline rectangle goes underneath and is drawn only when the fill would blend into
    // the background.
    if (Comparisons.areColorsWithinDefaultDistance(paintToUse.getColor(), mBackgroundColor))
    {
      canvas.drawRect(middle - (r + mOutlineLinePadding),
          startY,
          middle + (r + mOutlineLinePadding),
          stopY,
          mOutlineLinePaint);
    }
    canvas.drawRect(middle - r, startY, middle + r, stopY, paintToUse);
  }

  /**
   * @param canvas
   *          paint the line onto its associated canvas
   * @param middle
   *          x position of the line center
   * @param startY
   *          y position of the start of the line
   * @param stopY
   *          y position of the end of the line
   */
  private void drawDashedLine(Canvas canvas, float middle, float startY, float stopY)
  {
    // The phase includes the view's top, so the dash pattern follows the position in the parent.
    // This keeps the dashes in step across adjacent segment views.
    DashPathEffect dashPathEffect = new DashPathEffect(
        new float[] { mDashedLineOnLength, mDashedLineOffLength }, getTop() + startY);

    if (Comparisons.areColorsWithinDefaultDistance(mDashedLinePaint.getColor(), mBackgroundColor))
    {
      final Path path = new Path();
      path.moveTo(middle, startY);
      path.lineTo(middle, stopY);
      // The outline path uses the same effect so that its dashes line up with the fill dashes.
      mOutlineDashedLinePaint.setPathEffect(dashPathEffect);
      canvas.drawPath(path, mOutlineDashedLinePaint);
    }
    final Path path = new Path();
    path.moveTo(middle, startY);
    path.lineTo(middle, stopY);
    mDashedLinePaint.setPathEffect(dashPathEffect);
    canvas.drawPath(path, mDashedLinePaint);
  }

  /**
   * The next segment reads this through mPrevSegment in onDraw.
   */
  private SegmentParameters getParameter()
  {
    return mParameter;
  }

  /**
   * This class contains all the parameters that are needed to draw one segment of the timeline
   */
  private class SegmentParameters
  {
    public boolean isDashed;
    /**
     * Null means the default paints are used instead of a cached per-color paint.
     */
    public Integer color;
    public boolean hollowCircle;

    public SegmentParameters(boolean isDashed,
        Integer color,
        boolean hollowCircle)
    {
      super();
      this.isDashed = isDashed;
      this.color = color;
      this.hollowCircle = hollowCircle;
    }
  }
}
