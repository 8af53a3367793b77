package com.amazon.geo.client.maps.util.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.Preconditions;

/**
 * Helper methods for view manipulation.
 */
public class ViewHelper
{
  /**
   * Sets the view holder object to the view.
   * @param view the view to which the holder is set.
   * @param viewHolder the view holder object.
   */
  public static <T> void setViewHolder(View view, T viewHolder)
  {
    // This check runs only when assertions are enabled. Otherwise an existing holder is silently
    // replaced, as in resetViewHolder.
    assert view.getTag(R.id.viewHolderTag) == null;
    view.setTag(R.id.viewHolderTag, viewHolder);
  }
  
  /**
   * Sets the view holder object to the view, overriding any previous holders.
   * @param view the view to which the holder is set.
   * @param viewHolder the view holder object.
   */
  public static <T> void resetViewHolder(View view, T viewHolder)
  {
    view.setTag(R.id.viewHolderTag, viewHolder);
  }
  
  /**
   * @return The view holder object associated with this view.
   */
  public static <T> T getViewHolder(View view, Class<T> asType)
  {
    Preconditions.checkArgument(view != null, "view cannot be null");
    Preconditions.checkArgument(asType != null, "asType cannot be null");
    
    // A tag of another type throws ClassCastException. A missing tag passes the cast and ends in
    // MissingViewHolderException.
    T viewHolder = asType.cast(view.getTag(R.id.viewHolderTag));
    if (viewHolder == null)
    {
      throw new MissingViewHolderException();
    }
    return viewHolder;
  }

  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  public static final void setBackground(View v, Drawable d)
  {
      // Padding is saved because setting a background can replace it with the drawable's. The
      // array order is top, left, right, bottom, so it is restored with indices 1, 0, 2, 3 to fit
      // setPadding(left, top, right, bottom).
      int[] padding = { v.getPaddingTop(), v.getPaddingLeft(), v.getPaddingRight(), v.getPaddingBottom() };

      // Before Jelly Bean only the deprecated setBackgroundDrawable exists.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      {
          v.setBackgroundDrawable(d);
      }
      else
      {
          v.setBackground(d);
      }

      v.setPadding(padding[1], padding[0], padding[2], padding[3]);
  }
  
  /**
   * Animates a change in visibility of a view.
   * @param view The view whose visibility will animate.
   * @param visible The final visible state.
   */
  public static void animateVisible(View view, boolean visible)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      privateAnimateVisible(view, visible);
    }
    else
    {
      // Without animation this uses GONE, whereas the animated hide ends at INVISIBLE and keeps
      // the layout space.
      view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private static void privateAnimateVisible(final View view, final boolean visible)
  {
    // Showing waits 200 ms and fades over 300 ms. Hiding waits 750 ms and fades over 600 ms, so it
    // finishes 1350 ms after the call.
    final int delay = visible ? 200 : 750;

    final long duration;
    if (visible)
    {
      duration = 300;
    }
    else
    {
      duration = 600;
    }

    if (visible)
    {
      // The view is made visible before the fade so that the fade can be seen. Alpha is not reset,
      // so the fade starts from the current alpha.
      view.setVisibility(View.VISIBLE);
      view.animate()
          .alpha(1.0f)
          .setDuration(duration)
          .setInterpolator(new DecelerateInterpolator(2.0f))
          .setStartDelay(delay)
          .start();
    }
    else
    {
      view.animate()
          .alpha(0.0f)
          .setDuration(duration)
          .setInterpolator(new DecelerateInterpolator(2.0f))
          .setStartDelay(delay)
          .withEndAction(new Runnable()
          {
            @Override
            public void run()
            {
              // INVISIBLE is applied only after the fade-out ends, and the view keeps its layout
              // space.
              view.setVisibility(View.INVISIBLE);
            }
          })
          .start();
    }
  }

  public static class MissingViewHolderException extends RuntimeException
  {
    private static final long serialVersionUID = 6716028176131194454L;

    private MissingViewHolderException()
    {
      super("View holder shoule have been set by calling ViewHelper.setViewHolder.");
    }
  }
}
