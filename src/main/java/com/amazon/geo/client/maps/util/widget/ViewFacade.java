package com.amazon.geo.client.maps.util.widget;

import android.view.View;

/**
 * Interface to set and get common visibility and clicking properties of the view on the UI.
 * An implemention of this interface can enhance a base view class with the abilities
 * implemented by this interface.
 */
public interface ViewFacade
{
  /**
   * @return the view used as this module's interface to the end user
   */
  View getView();

  /**
   * @param visibility
   *          one of {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}.
   */
  void setVisibility(int visibility);

  /**
   * @return one of {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}.
   */
  int getVisibility();


  /**
   * @param listener
   *          the {@link View.OnClickListener} to use for this view
   */
  void setOnClickListener(View.OnClickListener listener);

  /**
   * @param description
   *          describe the current state of the managed view
   */
  void setContentDescription(CharSequence description);
  
  /**
   * Sets the enabled state of the view.
   * 
   * @see View#setEnabled(boolean)
   * 
   * @param isEnabled
   *          the enabled state of the view.
   */
  void setEnabled(boolean isEnabled);
  
  /**
   * 
   * @see View#isEnabled()
   * 
   * @return the enabled state of the view
   */
  boolean isEnabled();
}
