package com.amazon.geo.client.maps.util.widget;

import android.util.SparseArray;
import android.view.View;

import com.amazon.client.framework.acf.MissingViewException;

/**
 * General view holder
 */
public class ViewHolder
{
  protected View mView;
  /**
   * Lookups are cached by resource id. Values are Objects so that setView can store any item. A
   * cached null counts as a miss and is looked up again.
   */
  protected SparseArray<Object> mViews;

  public ViewHolder(View view)
  {
    mViews = new SparseArray<Object>();
    mView = view;
  }

  /**
   * Returns a view with the given id. Views are recursively searched for, first checking if the id was previously set
   * by findView(id) or setView(id) and cached.
   * 
   * @param resourceId
   *          the resource id of the view.
   * @return the corresponding view as a {@link View} or null if non existent.
   */
  public View findView(int resourceId)
  {
    // A cache hit is returned as it is, including anything stored through setView.
    View v = (View) mViews.get(resourceId);
    
    if (v == null)
    {
      v = mView.findViewById(resourceId);
      mViews.put(resourceId, v);
    }
    
    return v;
  }

  /**
   * Returns a view with the given id. Views are recursively searched for, first checking if the id was previously set
   * by findView(id) or setView(id) and cached.
   * 
   * @param resourceId
   *          the resource id of the view.
   * @return the corresponding view cast to the requested type or null if non existent.
   */
  @SuppressWarnings("unchecked")
  public <T> T findView(int resourceId, Class<T> clazz)
  {
    Object o = mViews.get(resourceId);

    if (o == null)
    {
      o = mView.findViewById(resourceId);
      mViews.put(resourceId, o);
    }
    
    // clazz only fixes T. A mismatched type shows up as a ClassCastException where the result is
    // used.
    return (T) o;
  }

  @SuppressWarnings("unchecked")
  public <T> T findViewOrThrow(int resourceId, Class<T> clazz)
  {
    Object v = mViews.get(resourceId);

    if (v == null)
    {
      v = MissingViewException.findViewByIdOrThrow(mView, resourceId, clazz);
      mViews.put(resourceId, v);
    }
    return (T) v;
  }

  /**
   * Helper function for setting a view with a given id.
   * 
   * @param resourceId
   *          the resource id of the view.
   * @param view
   *          the view.
   */
  public void setView(int resourceId, Object view)
  {
    mViews.put(resourceId, view);
  }

}
