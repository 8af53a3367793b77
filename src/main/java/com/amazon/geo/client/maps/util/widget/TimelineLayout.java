package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a timeline: stacks one view per {@link TimelineGroup}, each at the top of its
 * group's row, so that columns sharing the groups line up. Rows of weighted groups share the
 * viewport height, less the minimum scaling space, in proportion to their weights.
 */
public class TimelineLayout extends ViewGroup
{
  private final List<TimelineGroup> mGroups = new ArrayList<TimelineGroup>();
  private int mMinimumScalingSpace;
  private int mViewportHeight;

  public TimelineLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setMinimumScalingSpace(int minimumScalingSpace)
  {
    mMinimumScalingSpace = minimumScalingSpace;
  }

  /**
   * Called at the start of each measure pass; it also resets the heights of the rows, so that they
   * follow this pass's views and viewport rather than keep those of a taller pass.
   */
  public void setViewportHeight(int viewportHeight)
  {
    mViewportHeight = viewportHeight;
    for (TimelineGroup group : mGroups)
    {
      group.resetHeight();
    }
  }

  public void addView(TimelineGroup group, View view)
  {
    mGroups.add(group);
    addView(view);
  }

  public void clear()
  {
    mGroups.clear();
    removeAllViews();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    long totalWeight = 0;
    for (TimelineGroup group : mGroups)
    {
      if (group.isVisible())
      {
        totalWeight += group.getWeight();
      }
    }
    final int scalingSpace = Math.max(0, mViewportHeight - mMinimumScalingSpace);

    int width = 0;
    int height = 0;
    for (int i = 0; i < mGroups.size(); i++)
    {
      final TimelineGroup group = mGroups.get(i);
      final View child = getChildAt(i);
      if (!group.isVisible())
      {
        continue;
      }
      if (child.getVisibility() != View.GONE)
      {
        measureChild(child, widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        width = Math.max(width, child.getMeasuredWidth());
        group.requireHeight(child.getMeasuredHeight());
      }
      if (totalWeight > 0)
      {
        group.requireHeight((int) (scalingSpace * group.getWeight() / totalWeight));
      }
      height += group.getHeight();
    }
    setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(),
        widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int top = getPaddingTop();
    for (int i = 0; i < mGroups.size(); i++)
    {
      final View child = getChildAt(i);
      if (!mGroups.get(i).isVisible())
      {
        // A hidden row keeps its view but gives it no room.
        child.layout(getPaddingLeft(), top, getPaddingLeft(), top);
      }
      else if (child.getVisibility() != View.GONE)
      {
        child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
            top + child.getMeasuredHeight());
      }
      top += mGroups.get(i).getHeight();
    }
  }
}
