package com.amazon.geo.client.maps.search.presentation;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.search.service.AsyncService;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * A {@link SearchObserver} that can be canceled. Calling {@link #cancel()} will perform any
 * necessary cleanup and produce a canceled error that the view will be notified of. The base
 * class overrides onRequestFailed, and onRequestComplete to ignore the callback if the
 * request has been canceled. Other notifications are left up to the customized class.
 */
public abstract class CancelableSearchObserver<R, E> extends SearchObserver<R, E> {

  private boolean mCancelled = false;

  public CancelableSearchObserver(final AsyncService searchService) {
    super(searchService);
  }

  public boolean isCancelled() {
    return mCancelled;
  }

  /**
   * Cancels the search. Subclasses must implement <code>onCancel()</code> to handle any cleanup
   * necessary to cancel the search (e.g. cancel httpRequest). If no error or data has been
   * received yet, the views are notified of the canceled error returned by
   * <code>onCancel()</code>.
   */
  public void cancel() {
    // The flag is set before onCancel() runs, so any completion or failure arriving during or
    // after cleanup is dropped by the overrides below.
    mCancelled = true;
    E canceledError = onCancel();
    // Views get the canceled error only if nothing else reached them first, and only when
    // onCancel() supplies one; a null return cancels silently.
    if (canceledError != null && !hasEncouteredError() && !hasRetrievedData()) {
      // Calls super directly because this class's own override would drop the error now that the
      // flag is set.
      super.onRequestFailed(canceledError);
    }
  }

  @Override
  public void onRequestComplete(final R returnVal) {
    if (!mCancelled) {
      super.onRequestComplete(returnVal);
    }
  }

  @Override
  public void onRequestFailed(final E errorVal) {
    if (!mCancelled) {
      super.onRequestFailed(errorVal);
    }
  }

  /**
   * Handles the clean up necessary to cancel the search (e.g. cancel httpRequest).
   */
  protected abstract E onCancel();

  @ThreadRestricted("UI")
  public void addViewListener(final CancelableViewHandler<R, E> searchView) {
    MapsLog.debug(MapsLog.getTag(CancelableSearchObserver.class), true,
        "Adding view listener cancel override!");
    mSearchViewSet.add(searchView);

    notifyHandlerOfState(searchView);
    // The handler is linked only after it has been told the current state, and from then on it can
    // reach cancel() through getCancelableObject().
    searchView.setCancelableObject(this);
  }

}
