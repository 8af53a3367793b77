package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.client.maps.common.R;

/**
 * The line column of a timeline: one {@link TimelineLine} per {@link TimelineGroup}, stacked
 * like the rows of the {@link TimelineLayout}s beside it. The lines are inflated from
 * R.layout.timeline_line, which gives them their style.
 */
public class TimelineLineContainer extends ViewGroup
{
  private TimelineLine mLastLine;
  private boolean mHasCustomColors;

  public TimelineLineContainer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * When some segments have their own (line) colors, the segments drawn in the style's primary
   * colors switch to its desaturated colors, so the colored lines stand out.
   */
  public void setHasCustomColors(boolean hasCustomColors)
  {
    mHasCustomColors = hasCustomColors;
    for (int i = 0; i < getChildCount(); i++)
    {
      ((TimelineLine) getChildAt(i)).desaturateColors(hasCustomColors);
    }
  }

  public void addSegment(TimelineGroup group, boolean isDashed, Integer color,
      boolean hollowCircle, boolean isLastSegment)
  {
    final TimelineLine line = (TimelineLine) LayoutInflater.from(getContext())
        .inflate(R.layout.timeline_line, this, false);
    line.setSegment(group, isDashed, color, hollowCircle, mLastLine, isLastSegment);
    line.desaturateColors(mHasCustomColors);
    mLastLine = line;
    addView(line);
  }

  public void clear()
  {
    mLastLine = null;
    removeAllViews();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = 0;
    int height = 0;
    for (int i = 0; i < getChildCount(); i++)
    {
      final TimelineLine line = (TimelineLine) getChildAt(i);
      line.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      width = Math.max(width, line.getMeasuredWidth());
      height += line.getMeasuredHeight();
    }
    setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(),
        widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int top = getPaddingTop();
    for (int i = 0; i < getChildCount(); i++)
    {
      final View line = getChildAt(i);
      line.layout(getPaddingLeft(), top, getPaddingLeft() + line.getMeasuredWidth(),
          top + line.getMeasuredHeight());
      top += line.getMeasuredHeight();
    }
  }
}
