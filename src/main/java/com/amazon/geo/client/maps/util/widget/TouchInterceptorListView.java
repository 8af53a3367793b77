/*
 * A list view that takes over touch input when it is not visible or when an optional gesture
 * filter claims the event, and tells registered listeners after each draw. The gesture filter
 * exists only while enabled: setGestureFilterEnabled creates it on first enable and drops it on
 * disable, so isGestureFilterEnabled serves as the null check before each use of the filter. Draw
 * listeners are held in a registrar and called once per dispatchDraw, after the children are
 * drawn.
 */
package com.amazon.geo.client.maps.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.geo.client.maps.util.GestureFilter;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * ListView that intercepts touch events while it is not visible or when its gesture filter asks for it, and notifies
 * draw listeners after drawing
 */
public class TouchInterceptorListView extends ListView implements GestureFilter.GestureFilterable, DrawEventSource
{
  private final String TAG = MapsLog.getTag(TouchInterceptorListView.class);
  private GestureFilter mGestureFilter;
  private UIRegistrar<DrawListener> mDrawListeners = new UIRegistrar<DrawListener>();

  public TouchInterceptorListView(Context context)
  {
    super(context);
  }

  public TouchInterceptorListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public TouchInterceptorListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    boolean interceptTouch = true;

    // A list that is not visible intercepts every touch, so its children receive none.
    if (this.getVisibility() != VISIBLE)
    {
      interceptTouch = true;
      MapsLog.debug(TAG, "intercepted touch event");
    }
    else if (isGestureFilterEnabled() && mGestureFilter.onInterceptTouchEvent(ev))
    {
      interceptTouch = true;
    }
    else
    {
      interceptTouch = super.onInterceptTouchEvent(ev);
    }

    return interceptTouch;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // The filter gets the first chance at the event; only when it is disabled or returns false
    // does the normal list scrolling and item handling run.
    return isGestureFilterEnabled() && mGestureFilter.onTouchEvent(ev) || super.onTouchEvent(ev);
  }

  @Override
  public void setGestureFilterEnabled(boolean enabled)
  {
    if (!enabled)
    {
      mGestureFilter = null;
    }
    else if (mGestureFilter == null)
    {
      mGestureFilter = new GestureFilter(getContext());
    }
  }

  @Override
  public boolean isGestureFilterEnabled()
  {
    return mGestureFilter != null;
  }

  @Override
  public GestureFilter getGestureFilter()
  {
    return mGestureFilter;
  }

  @SuppressLint("WrongCall")
  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    // Listeners run after super.dispatchDraw, so they see the children already drawn for this
    // frame.
    for (DrawListener listener : mDrawListeners)
    {
      listener.onDraw();
    }
  }

  @Override
  public void addDrawListener(DrawListener listener)
  {
    mDrawListeners.add(listener);
  }

  @Override
  public void removeDrawListener(DrawListener listener)
  {
    mDrawListeners.remove(listener);
  }
}
