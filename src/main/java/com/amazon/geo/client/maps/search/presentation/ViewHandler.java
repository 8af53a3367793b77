package com.amazon.geo.client.maps.search.presentation;

import android.view.View;

/**
 * Handles a view that can be added to the view controller and returned for a user to interact.
 *
 * @param <R>
 *            The result type for this handler.
 * @param <E>
 *            The error type for this handler.
 */
public interface ViewHandler<R, E> extends View.OnAttachStateChangeListener {

	/**
	 * Gets the ID associated with the result from executing the handler's task.
	 *
	 * @return
	 *         The ID.
	 */
	Integer getResultId();

	/**
	 * Notifies the handler that the task is running and data, which can be used by the handler, is able to get
	 * passed to it for the UI update.
	 *
	 * @param data
	 *            The data used to update the UI.
	 */
	void notifyRunning(Object data);

	/**
	 * Notifies the handler that its task is done.
	 *
	 * @param result
	 *            The data for this event.
	 */
	void notifyDone(R result);

	/**
	 * Notifies the handler that its task encountered an error.
	 *
	 * @param error
	 *            The data for this event.
	 */
	void notifyError(E error);
}
