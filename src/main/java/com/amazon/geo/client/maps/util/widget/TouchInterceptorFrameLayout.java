package com.amazon.geo.client.maps.util.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.geo.client.maps.util.GestureFilter;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * FrameLayout that intercepts touch events while it is not visible, while it is hiding, or when its gesture filter
 * asks for it
 */
public class TouchInterceptorFrameLayout extends FrameLayout implements GestureFilter.GestureFilterable, HideAnimationListener
{
  private final String TAG = MapsLog.getTag(TouchInterceptorFrameLayout.class);

  private boolean mEnableIMEBackInterception;
  private LayoutParams mWrappedLayoutParams;
  private GestureFilter mGestureFilter;
  private boolean mIsHiding;

  public TouchInterceptorFrameLayout(Context context)
  {
    super(context);
  }

  public TouchInterceptorFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public TouchInterceptorFrameLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setEnableIMEBackInterception(boolean enable)
  {
    mEnableIMEBackInterception = enable;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // Checks run in order: not visible, then the gesture filter, then hiding. While any of them
    // holds, children get no touch events.
    boolean interceptTouch = true;

    if (this.getVisibility() != VISIBLE)
    {
      interceptTouch = true;
      MapsLog.debug(TAG, "intercepting touch event due to loss of visibility");
    }
    else if (isGestureFilterEnabled() && mGestureFilter.onInterceptTouchEvent(ev))
    {
      interceptTouch = true;
      MapsLog.debug(TAG, "gesture filter intercepting touch event");
    }
    else if (mIsHiding)
    {
      interceptTouch = true;
      MapsLog.debug(TAG, "intercepting touch event while hiding");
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
    // Only events the filter consumes are handled here. Without a filter this returns false, so
    // events go back to the parents.
    return isGestureFilterEnabled() && mGestureFilter.onTouchEvent(ev);
  }

  @Override
  public void onHideAnimationStart()
  {
    // Set for the length of the hide animation and cleared on both end and cancel.
    mIsHiding = true;
  }

  @Override
  public void onHideAnimationEnd()
  {
    mIsHiding = false;  
  }

  @Override
  public void onHideAnimationCancel()
  {
    mIsHiding = false;
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs)
  {
    // Keeps the params generated most recently, which wrap() then moves onto the wrapper itself.
    mWrappedLayoutParams = super.generateLayoutParams(attrs);

    return mWrappedLayoutParams;
  }

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event)
  {
    boolean ret = true;
    // This runs before an input method sees the key. The back key is tracked from an initial down
    // to an up that is not cancelled.
    if (mEnableIMEBackInterception && event.getKeyCode() == KeyEvent.KEYCODE_BACK && getContext() instanceof Activity)
    {
      Activity activity = (Activity)getContext();
      KeyEvent.DispatcherState state = getKeyDispatcherState();
      if (state != null)
      {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
          state.startTracking(event, this);
          // Consuming the first down is what lets the matching up be recognized as tracked.
          return ret;
        }
        else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event))
        {
          // The up event is consumed after onBackPressed.
          activity.onBackPressed();
          return ret;
        }
      }
    }
    ret = super.dispatchKeyEventPreIme(event);

    return ret;
  }

  /**
   * Inflates an already designed layout into a new {@link TouchInterceptorFrameLayout}. Optionally adds the wrapper
   * with the layout parameters generated during inflation to the viewgroup provided, otherwise sets them on the
   * wrapper.
   * 
   * @param layoutResID
   *          the resource ID of an already designed viewgroup (can also just be a viewgroup)
   * @param root
   *          the viewgroup to add the view to, may be null
   * @param inflater
   *          the layout inflater
   * @return the inflated view wrapped in a {@link TouchInterceptorFrameLayout}
   */
  public static TouchInterceptorFrameLayout wrap(int layoutResID, ViewGroup root, LayoutInflater inflater)
  {
    TouchInterceptorFrameLayout doublyWrappedLayout = new TouchInterceptorFrameLayout(inflater.getContext());
    // Inflating with the wrapper as root attaches the content and calls generateLayoutParams,
    // which fills mWrappedLayoutParams for use below.
    inflater.inflate(layoutResID, doublyWrappedLayout);

    if (root != null)
    {
      root.addView(doublyWrappedLayout, doublyWrappedLayout.mWrappedLayoutParams);
    }
    else
    {
      doublyWrappedLayout.setLayoutParams(doublyWrappedLayout.mWrappedLayoutParams);
    }

    return doublyWrappedLayout;
  }

  @Override
  public void setGestureFilterEnabled(boolean filterGestures)
  {
    // Disabling drops the filter, and enabling keeps an existing one instead of replacing it.
    if (!filterGestures)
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

}
