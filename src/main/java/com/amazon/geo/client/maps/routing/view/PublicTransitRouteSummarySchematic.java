/*
 * Draws a horizontal schematic of a public transit route, with one circle per collapsed route
 * step, spaced in proportion to travel time. setRoute turns the route's steps into RoutePoint
 * entries and totals their travel time and widths. onDraw then lays the points out from left to
 * right using those totals. Named lines are drawn as solid bars, with the mode's icon and the name
 * above each point, and unnamed segments as dashed lines. All sizes, paints and vertical offsets
 * are cached once in init, and every vertical position is measured up from the bottom edge of the
 * canvas.
 */
package com.amazon.geo.client.maps.routing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PublicTransitLineType;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteAction;
import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.List;

public class PublicTransitRouteSummarySchematic extends View
{
  private static final String FONT = "Helvetica";
  private static final String TAG = MapsLog.getTag(PublicTransitRouteSummarySchematic.class);

  /**
   * The bitmaps are decoded in field initializers, which run before each constructor calls init,
   * so init can already read their width and height.
   */
  private final Bitmap mIconAerial = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_aerial);
  private final Bitmap mIconBus = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_bus);
  private final Bitmap mIconIncline = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_incline);
  private final Bitmap mIconTrain = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_train);
  private final Bitmap mIconWalk = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_walk);
  private final Bitmap mIconWater = BitmapFactory.decodeResource(this.getResources(), R.drawable.routing_schematic_icon_water);

  private int mCircleRadius;
  private float mIconVerticalOffset;
  private float mIconWidth;
  private float mTextVerticalOffset;
  private float mTextMaxWidth;
  /**
   * Distance of the line's center above the canvas bottom; the icon and text offsets below are
   * measured the same way.
   */
  private float mlineVerticalOffset;
  private int mLineHorizontalPadding;
  private int mLineRadius;
  private float mLeftPadding;
  private float mRoutePointHorizontalPadding;

  /**
   * Both totals are reset and rebuilt by setRoute, and onDraw divides by the travel time and
   * subtracts the point widths.
   */
  private int mTotalTravelTime = 0;
  private int mTotalPointWidth = 0;

  /**
   * Null until setRoute runs, so setRoute must be called before the view draws.
   */
  private List<RoutePoint> mPoints;

  private Paint mBasePaint;
  private Paint mDashedLinePaint;
  private Paint mEndpointPaint;
  private Paint mSolidLinePaint;
  private Paint mTextPaint;
  private Paint mWaypointPaint;

  public PublicTransitRouteSummarySchematic(final Context context)
  {
    super(context);
    init(context);
  }

  public PublicTransitRouteSummarySchematic(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public PublicTransitRouteSummarySchematic(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(final Context context)
  {
    final Resources res = getResources();

    final int iconVerticalPadding = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_iconVerticalPadding);
    final int textVerticalPadding = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_textVerticalPadding);
    final int dashedLineOnLength = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_dashedLineOnLength);
    final int dashedLineOffLength = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_dashedLineOffLength);

    mCircleRadius = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_circleRadius);
    mLineHorizontalPadding = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_lineHorizontalPadding);
    mLineRadius = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_lineRadius);
    mRoutePointHorizontalPadding = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_routePointHorizontalPadding);
    mTextMaxWidth = res.getDimensionPixelSize(R.dimen.publicTransitSchematic_textMaxWidth);
    // Every icon-related width in the layout uses the walk bitmap's width.
    mIconWidth = mIconWalk.getWidth();

    mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    mWaypointPaint = new Paint(mBasePaint);
    mWaypointPaint.setColor(getThemeColor(R.attr.publicTransitSchematic_waypointColor, context));

    mEndpointPaint = new Paint(mBasePaint);
    mEndpointPaint.setColor(getThemeColor(R.attr.publicTransitSchematic_endpointColor, context));

    mSolidLinePaint = new Paint(mBasePaint);
    mSolidLinePaint.setColor(getThemeColor(R.attr.publicTransitSchematic_lineColor, context));
    mSolidLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    mDashedLinePaint = new Paint(mSolidLinePaint);
    // Twice the line radius makes the dashed stroke as thick as the solid bar, which drawSolidLine
    // builds as a rectangle 2 * mLineRadius tall.
    mDashedLinePaint.setStrokeWidth(mLineRadius * 2);
    mDashedLinePaint.setPathEffect(new DashPathEffect(new float[] { dashedLineOnLength, dashedLineOffLength }, 0));

    mTextPaint = new Paint(mBasePaint);
    mTextPaint.setColor(getThemeColor(R.attr.publicTransitSchematic_textColor, context));
    mTextPaint.setTextSize(res.getDimension(R.dimen.publicTransitSchematic_textSize));
    mTextPaint.setTypeface(Typeface.create(FONT, Typeface.NORMAL));
    mTextPaint.setTextAlign(Paint.Align.CENTER);

    // Cache the Y offsets to improve drawing performance
    mlineVerticalOffset = mCircleRadius;
    // For example, with circle radius 6, icon padding 4 and icon height 20, the line sits 6 above
    // the bottom and the icon's top 36 above it. The icon's bottom is then 16 above the bottom,
    // which is 4 above the circle's top at 12.
    mIconVerticalOffset = mlineVerticalOffset + mCircleRadius + iconVerticalPadding + mIconBus.getHeight();
    // The text baseline sits textVerticalPadding above the icon's top edge.
    mTextVerticalOffset = mIconVerticalOffset + textVerticalPadding;

    // Icons and names are centered on the first point, so half of the wider of the two is reserved
    // on the left to keep them from being clipped.
    mLeftPadding = Math.max(mIconWidth, mTextMaxWidth) / 2f;
  }

  public void setRoute(final Route route)
  {
    // Create a non-Android specific representation of each step type to simplify later operations
    mPoints = new ArrayList<RoutePoint>();
    RoutePoint currentPoint = null;
    mTotalTravelTime = 0;
    mTotalPointWidth = 0;

    for (int pos = 0; pos < route.getStepCount(); pos++)
    {
      final RouteStep step = route.getStep(pos);

      // Collapse sequential steps of the same line name and type,
      // unless the route action of the second step is "enter"
      if (currentPoint == null || currentPoint.lineType != step.getPTLineType() || !TextUtils.equals(currentPoint.lineName, step.getPTLineName()) || step.getRouteAction() == RouteAction.action_enter)
      {
        currentPoint = new RoutePoint(step.getPTLineType(), step.getPTLineName(), step.getTravelTime());
        mPoints.add(currentPoint);
        // Only new points add width; a collapsed step adds nothing to the layout width.
        mTotalPointWidth += currentPoint.width;
      }
      else
      {
        currentPoint.travelTime += step.getTravelTime();
      }

      // The total includes collapsed steps, so it matches the sum of all point travel times.
      mTotalTravelTime += step.getTravelTime();
    }

    // invalidate asks for a redraw, so onDraw runs again with the new points.
    invalidate();
  }

  @Override
  protected void onDraw(final Canvas canvas)
  {
    float currentX = mLeftPadding;

    // The final circle's center is inset by its radius so the whole circle stays inside the
    // canvas.
    final float lastPointX = canvas.getWidth() - mCircleRadius;
    // The width scale factor adjusts for the left and right padding plus the total route point
    // widths
    float scalingWidth = lastPointX - mLeftPadding - mTotalPointWidth;
    // Whether or not the route includes more route points than can be displayed
    boolean simplifiedMode = false;
    // If the view is too narrow to accommodate all the route points, remove all horizontal padding
    if (scalingWidth < 0)
    {
      // In simplified mode the icons and names are not drawn, and segment ends get no width
      // offsets, so the whole span is split by time alone.
      simplifiedMode = true;
      scalingWidth = lastPointX - mLeftPadding;
    }

    for (int i = 0; i < mPoints.size(); i++)
    {
      final RoutePoint point = mPoints.get(i);

      // Draw endpoint circles
      drawCircle(canvas, currentX, false);

      // Draw representative icons
      if (!simplifiedMode)
      {
        drawIcon(canvas, getIcon(point.lineType), currentX);
      }

      // Display short, solid line segments between two line-type route points
      // Display short, dashed line segments between walk-type route points
      float endX = 0;

      // Scale the length of the route segments to reflect the time duration of the actual route
      // step
      if (i == mPoints.size() - 1)
      {
        // End of the route
        endX = lastPointX;
      }
      else
      {
        // Example: canvas 500 and radius 6 give lastPointX 494; with left padding 40 and point
        // widths 200, scalingWidth is 254. A point taking 300 of 600 seconds gets 127 px before
        // the width offsets.
        endX = currentX + point.travelTime * scalingWidth / mTotalTravelTime;

        // Offset the length of the line so the line ends roughly in the center of the next
        // circle and icon
        if (!simplifiedMode)
        {
          // Adding half of this point's width and half of the next one's leaves room for both
          // points' icons and names between their circles.
          endX += point.width / 2;
          if (i != mPoints.size() - 1)
          {
            endX += mPoints.get(i + 1).width / 2;
          }
          else
          {
            endX += mCircleRadius;
          }
        }
      }

      // Points without a line name get a dashed connector, and their name is never drawn.
      if (point.lineName == null || point.lineName.isEmpty())
      {

        drawDashedLine(canvas, currentX, endX);
      }
      else
      {
        // showName is false when the name is at least mTextMaxWidth wide, so such names are left
        // out.
        if (point.showName && !simplifiedMode)
        {
          drawText(canvas, point.lineName, currentX);
        }

        drawSolidLine(canvas, currentX, endX);
      }

      // The next point's circle is drawn where this segment ends.
      currentX = endX;
    }

    // Draw final endpoint circle
    drawCircle(canvas, currentX, true);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
  {
    // All laying out is done at draw time, so use what was given to us
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

  private Bitmap getIcon(final PublicTransitLineType lineType)
  {
    Bitmap icon;

    // A step with no line type is shown with the walk icon.
    if (lineType == null)
    {
      icon = mIconWalk;
    }
    else
    {
      switch (lineType)
      {
      case busPublic:
      case busTouristic:
      case busIntercity:
      case busExpress:
        icon = mIconBus;
        break;

      case railMetro:
      case railMetroRegional:
      case railLight:
      case railRegional:
      case trainRegional:
      case trainIntercity:
      case trainHighSpeed:
      case monoRail:
        icon = mIconTrain;
        break;

      case aerial:
        icon = mIconAerial;
        break;

      case inclined:
        icon = mIconIncline;
        break;

      case water:
        icon = mIconWater;
        break;

      // Private services, and any type not listed above, fall back to the bus icon.
      case privateService:
        icon = mIconBus;
        break;

      default:
        icon = mIconBus;
      }
    }
    return icon;
  }

  private void drawCircle(final Canvas canvas, final float x, final boolean isEndpoint)
  {
    final Paint paint = isEndpoint ? mEndpointPaint : mWaypointPaint;

    // The center sits one radius above the bottom, so the circle's lowest point touches the canvas
    // bottom.
    canvas.drawCircle(x, canvas.getHeight() - mlineVerticalOffset, mCircleRadius, paint);
  }

  private void drawIcon(final Canvas canvas, final Bitmap icon, final float x)
  {
    // The icon is centered horizontally on x, and its top edge sits mIconVerticalOffset above the
    // bottom.
    canvas.drawBitmap(icon, x - icon.getWidth() / 2, canvas.getHeight() - mIconVerticalOffset, mBasePaint);
  }

  private void drawText(final Canvas canvas, final String text, final float x)
  {
    // Because the text paint is center-aligned, x is the horizontal center of the name.
    canvas.drawText(text, x, canvas.getHeight() - mTextVerticalOffset, mTextPaint);
  }

  private void drawSolidLine(final Canvas canvas, final float startX, final float endX)
  {
    final float y = canvas.getHeight() - mlineVerticalOffset;
    final float radius = mLineRadius;
    // Both ends are pulled in by the circle radius plus the padding, so the bar stops short of
    // each circle. Corners with the same radius as the half-height make a pill shape.
    final RectF rect = new RectF(startX + mCircleRadius + mLineHorizontalPadding, y - radius, endX - mCircleRadius - mLineHorizontalPadding, y + radius);

    canvas.drawRoundRect(rect, radius, radius, mSolidLinePaint);
  }

  private void drawDashedLine(final Canvas canvas, final float startX, final float endX)
  {
    final float y = canvas.getHeight() - mlineVerticalOffset;
    final Path line = new Path();

    line.moveTo(startX + mCircleRadius + mLineHorizontalPadding, y);
    line.lineTo(endX - mCircleRadius - mLineHorizontalPadding, y);

    canvas.drawPath(line, mDashedLinePaint);
  }

  private int getThemeColor(final int colorAttribute, final Context context)
  {
    final TypedValue tv = new TypedValue();
    // Passing true resolves references, so tv.data holds the final color value.
    final boolean resolved = context.getTheme().resolveAttribute(colorAttribute, tv, true);

    if (!resolved)
    {
      throw new Resources.NotFoundException("A required color attribute could not be resolved for this context.");
    }

    return tv.data;
  }

  /**
   * As a non-static inner class it reads the outer view's text paint and widths, so points can
   * only be built after init has run.
   */
  private class RoutePoint
  {
    public boolean showName = false;
    public PublicTransitLineType lineType;
    public String lineName;
    public int travelTime;
    // The width of the route point
    public float width;

    public RoutePoint(final PublicTransitLineType lineType, final String lineName, final int travelTime)
    {
      this.lineType = lineType;
      this.lineName = lineName;
      this.travelTime = travelTime;

      if (lineName != null && !lineName.isEmpty())
      {
        // Ensure the text fits within mTextMaxWidth, or leave it empty
        final float textWidth = mTextPaint.measureText(this.lineName);
        // This uses a strict comparison, so a name exactly mTextMaxWidth wide is also hidden.
        showName = textWidth < mTextMaxWidth;

        if (!showName)
        {
          MapsLog.debug(TAG, "Public transit line name exceeds maximum length: " + this.lineName);
        }

        // Hidden names fall back to the icon width, so an over-long name never widens its point.
        if (showName && textWidth > mIconWidth)
        {
          // If the line name is wider than the icon, adjust the width of the route
          // point to reflect the length needed to display the line name.
          width = textWidth;
        }
        else
        {
          width = mIconWidth;
        }
      }
      else
      {
        width = mIconWidth;
      }

      // Add horizontal padding to avoid line name overlap
      width += 2 * mRoutePointHorizontalPadding;
    }
  }

}
