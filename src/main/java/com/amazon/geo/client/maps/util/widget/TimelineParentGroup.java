/*
 * Keeps an ordered list of sub-groups under one timeline group and shows or hides them together,
 * recording the expanded state that isExpanded reports.
 */
package com.amazon.geo.client.maps.util.widget;

import java.util.ArrayList;
import java.util.List;

public class TimelineParentGroup extends TimelineGroup
{
  private final List<TimelineGroup> mSubGroups = new ArrayList<TimelineGroup>();
  private boolean mIsExpanded;

  public void addSubGroup(TimelineGroup group)
  {
    mSubGroups.add(group);
    group.setIsSubgroup(true);
  }

  public List<TimelineGroup> getSubGroups()
  {
    // Returns the live list, so groups added through it skip the setIsSubgroup call in
    // addSubGroup.
    return mSubGroups;
  }

  public void expand()
  {
    for (TimelineGroup g : mSubGroups)
    {
      g.setVisible(true);
    }
    mIsExpanded = true;
  }

  public void collapse()
  {
    for (TimelineGroup g : mSubGroups)
    {
      g.setVisible(false);
    }
    mIsExpanded = false;
  }

  public boolean isExpanded()
  {
    return mIsExpanded;
  }
}
