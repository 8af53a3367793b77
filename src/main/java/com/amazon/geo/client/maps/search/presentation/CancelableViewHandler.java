package com.amazon.geo.client.maps.search.presentation;

/**
 * A {@link ViewHandler} that can be canceled.
 */
public interface CancelableViewHandler<R, E> extends ViewHandler<R, E> {
  /**
   * Set the cancellable object. This helper method is used as a convenience for associating
   * the view with a cancel object.
   *
   * @param cancelableObject
   *          the object to set the UI
   */
  public void setCancelableObject(CancelableSearchObserver<R, E> cancelableObject);

  /**
   * Return the cancelable object associated with the view. This object can be used to call
   * the {@link CancelableSearchObserver#cancel()} method.
   * 
   * @return the cancelable object associates with this view
   */
  public CancelableSearchObserver<R, E> getCancelableObject();
}
