package com.amazon.geo.client.maps.search.presentation;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.search.service.AsyncService;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the state of one async request and replays it to every registered view handler. Precedence
 * is done, then error, then running.
 */
public abstract class SearchObserver<R, E> implements AsyncService.OnRequestCompleteListener<R, E> {
    protected Object mSearchRequest = null;

    private R mSearchData = null;

    private E mSearchError = null;

    private final AsyncService mAsyncService;

    /**
     * Copy-on-write, so a handler can add or remove handlers while a notification loop is running
     * without a ConcurrentModificationException. Adding the same handler twice keeps one entry.
     */
    protected final Set<ViewHandler<R, E>> mSearchViewSet = new CopyOnWriteArraySet<ViewHandler<R, E>>();

    public SearchObserver(AsyncService searchService) {
        mAsyncService = searchService;
    }

    /**
     * Has the result of the request already happened?
     * 
     * @return true if completion has occurred, false otherwise.
     */
    public boolean hasRetrievedData() {
        // A completion that delivered null counts as not retrieved.
        return (mSearchData != null);
    }

    /**
     * Has an error been encountered?
     * 
     * @return true if an error has occurred, false otherwise.
     */
    public boolean hasEncouteredError() {
        return (mSearchError != null);
    }

    @Override
    @ThreadRestricted("UI")
    public void onRequestComplete(R item) {
        // State is stored before handlers are told, so a handler that queries this observer sees
        // the new result. The subclass delegate runs last.
        mSearchData = item;
        notifyHandlersOfState();
        onRequestCompleteDelegate(item);
    }

    @Override
    @ThreadRestricted("UI")
    public void onRequestFailed(E error) {
        mSearchError = error;
        notifyHandlersOfState();
        onRequestFailedDelegate(error);
    }

    /**
     * Add a search notifications listener. Once bound the handler will be
     * notified of changes to the search state.
     * 
     * @param searchView
     *            the handler to notify.
     */
    @ThreadRestricted("UI")
    public void addViewListener(ViewHandler<R, E> searchView) {
        if (searchView == null) {
            throw new IllegalArgumentException("null searchView passed into method.");
        }
        MapsLog.debug(MapsLog.getTag(SearchObserver.class), true,
                "Calling normal view listener");
        mSearchViewSet.add(searchView);
        // A handler added late gets the current state at once, so it still learns of a completion
        // that has already happened.
        notifyHandlerOfState(searchView);
    }

    protected void notifyHandlersOfState() {
        Iterator<ViewHandler<R, E>> it = mSearchViewSet.iterator();
        while (it.hasNext()) {
            ViewHandler<R, E> viewHandler = it.next();
            notifyHandlerOfState(viewHandler);
        }
    }

    /**
     * Data outranks error, and error outranks the running request. Nothing is sent before invoke
     * has been called with a non-null request.
     */
    protected void notifyHandlerOfState(ViewHandler<R, E> viewHandler) {
        if (mSearchData != null) {
            viewHandler.notifyDone(mSearchData);
        } else if (mSearchError != null) {
            viewHandler.notifyError(mSearchError);
        } else if (mSearchRequest != null) {
            viewHandler.notifyRunning(mSearchRequest);
        }
    }

    @ThreadRestricted("UI")
    public final void removeViewHandler(ViewHandler<R, E> searchView) {
        mSearchViewSet.remove(searchView);
    }

    public void invoke(Object data) {
        // Earlier data or an earlier error is not cleared here. Either one still outranks the
        // running state when handlers are notified.
        mSearchRequest = data;
        notifyHandlersOfState();
        invoke();
    }

    protected R getSearchData() {
        return mSearchData;
    }

    protected AsyncService getSearchService() {
        return mAsyncService;
    }

    /**
     * The derived class should implement this method to ask the AsyncService
     * for an object of the proper type.
     */
    protected abstract void invoke();

    /**
     * Invoked when the asynchronous operation has completed.
     * 
     * @param returnVal the result of the operation
     */
    protected abstract void onRequestCompleteDelegate(R returnVal);

    /**
     * Invoked when the asynchronous operation has failed.
     * 
     * @param errorVal the error of the operation
     */
    protected abstract void onRequestFailedDelegate(E errorVal);
}
