/*
 * Delivers results of background work to listeners on the thread of a Handler given at
 * construction, normally the UI handler. onRequestComplete and onRequestFailed wrap the listener
 * call in a Runnable and post it, so callbacks never run on the worker thread that produced the
 * result. Both return false when there is no listener, and otherwise the result of Handler.post.
 */
package com.amazon.geo.client.maps.search.service;

import android.os.Handler;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.util.MapsLog;

public abstract class AsyncService {
    private static final String TAG = MapsLog.getTag(AsyncService.class);
    private static final boolean DEBUG = true;
    private final Handler mUiHandler;

    public AsyncService(final Handler uiHandler) {
        // Construction fails at once on a null handler, so every later post has a handler to use.
        IllegalConstructionAttemptException.checkNonNull(uiHandler, "uiHandler", TAG);
        mUiHandler = uiHandler;
    }

    /**
     * Returns false without posting when the listener is null; otherwise returns Handler.post's
     * result, which is false when the handler's message queue is exiting.
     */
    protected <ReturnType, ErrorType> boolean onRequestComplete(
            final OnRequestCompleteListener<ReturnType, ErrorType> listener, final ReturnType returnVal) {
        boolean returnValue;
        if (listener == null) {
            returnValue = false;
        } else {
            MapsLog.debug(TAG, DEBUG, "Posting successful result back to UI");
            returnValue = mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MapsLog.debug(TAG, DEBUG, "Running successful request callback", "threadId", mUiHandler
                            .getLooper().getThread().getId());
                    listener.onRequestComplete(returnVal);
                }
            });
        }
        return returnValue;
    }

    /**
     * Mirrors onRequestComplete but calls onRequestFailed with the error value.
     */
    protected <ReturnType, ErrorType> boolean onRequestFailed(
            final OnRequestCompleteListener<ReturnType, ErrorType> listener, final ErrorType errorReturnVal) {
        boolean returnValue;
        if (listener == null) {
            returnValue = false;
        } else {
            MapsLog.debug(TAG, DEBUG, "Posting failed result back to UI");
            returnValue = mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MapsLog.debug(TAG, DEBUG, "Running failed request callback", "threadId", mUiHandler
                            .getLooper().getThread().getId());
                    listener.onRequestFailed(errorReturnVal);
                }
            });
        }
        return returnValue;
    }

    /**
     * Exactly one of the two methods is invoked per posted result, on the handler's thread.
     */
    public interface OnRequestCompleteListener<ReturnType, ErrorType> {
        void onRequestComplete(ReturnType returnVal);

        void onRequestFailed(ErrorType errorReturnVal);
    }
}
