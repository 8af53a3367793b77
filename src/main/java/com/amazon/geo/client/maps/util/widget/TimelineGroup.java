package com.amazon.geo.client.maps.util.widget;

/**
 * One row of a timeline: the views that {@link TimelineLayout}s place for it side by side and
 * the segment a {@link TimelineLineContainer} draws for it. The row is as high as its tallest
 * view, or as its share of the viewport by weight (e.g. a duration) when that is more. A hidden
 * group (a collapsed sub group) takes no height.
 */
public class TimelineGroup
{
  private long mWeight;
  private boolean mVisible = true;
  private boolean mIsSubGroup;
  private int mHeight;
  private boolean mHeightReset;

  public void setWeight(long weight)
  {
    mWeight = weight;
  }

  public long getWeight()
  {
    return mWeight;
  }

  public void setVisible(boolean visible)
  {
    mVisible = visible;
  }

  public boolean isVisible()
  {
    return mVisible;
  }

  public void setIsSubgroup(boolean isSubGroup)
  {
    mIsSubGroup = isSubGroup;
  }

  public boolean isSubGroup()
  {
    return mIsSubGroup;
  }

  /**
   * Raises the row height to at least height; the layouts of the row call this while measuring.
   * The first call after {@link #resetHeight} sets the height anew instead.
   */
  void requireHeight(int height)
  {
    if (mHeightReset || height > mHeight)
    {
      mHeight = height;
      mHeightReset = false;
    }
  }

  /**
   * Starts a measure pass, so that the row can get lower. The row keeps its height until a layout
   * of the row measures it again.
   */
  void resetHeight()
  {
    mHeightReset = true;
  }

  public int getHeight()
  {
    return mVisible ? mHeight : 0;
  }
}
