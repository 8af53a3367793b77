/*
 * Builds routing panel views for a list, reusing a passed-in view when one is given and inflating
 * a new one otherwise. Subclasses supply the layout for each panel type and the highlight styling.
 * The child with id routing_panel is bound to the item and given the listener, and the highlight
 * is applied after binding.
 */
package com.amazon.geo.client.maps.routing.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.PanelEventListener;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Creates and displays routing panels
 */
public abstract class RoutingPanelFactory
{
  private static String TAG = MapsLog.getTag(RoutingPanelFactory.class);
  private final LayoutInflater mInflater;
  private final PanelEventListener mListener;

  public RoutingPanelFactory(LayoutInflater inflater, final PanelEventListener panelListener)
  {
    mInflater = inflater;
    mListener = panelListener;
  }

  public View createPanel(final PanelView.PanelType panelType, View view, final ViewGroup container, final boolean showUnderline, final Object item,
      final int panelIndex, final int totalPanelCount)
  {
    if (view == null)
    {
      MapsLog.debug(TAG, "Creating PanelType " + panelType);
      // Passing false for attach leaves adding the view to the container to the caller; the
      // container only supplies layout parameters.
      view = mInflater.inflate(getPanelLayoutId(panelType), container, false);
    }
    else
    {
      MapsLog.debug(TAG, "Recycling PanelType " + panelType);
    }
    View panelView = view.findViewById(R.id.routing_panel);
    // If the layout has no PanelView under routing_panel, binding is skipped, but the highlight is
    // still applied.
    if (panelView instanceof PanelView)
    {
      PanelView panel = (PanelView) panelView;
      setPanelIndex(panel, panelIndex, totalPanelCount);
      panel.bind(item);
      // A null listener leaves any listener already set on a recycled panel in place.
      if (mListener != null)
      {
        panel.setPanelEventListener(mListener);
      }
    }
    highlightPanel(view, showUnderline);
    return view;
  }

  /**
   * By default this does nothing; subclasses may override it to use the panel's position among the
   * total.
   */
  protected void setPanelIndex(PanelView panel, int index, int totalCount)
  {
  }

  protected abstract int getPanelLayoutId(PanelView.PanelType type);

  protected abstract void highlightPanel(View panelContainer, boolean showUnderline);
}
