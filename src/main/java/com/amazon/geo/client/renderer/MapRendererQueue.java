package com.amazon.geo.client.renderer;

/**
 * Provides a choked interface for concrete classes that implement MapControl, which provides interesting parties for
 * other interesting parties access to a MapViewMessageQueue.
 * 
 */
public interface MapRendererQueue  {

    /**
     * Sends a command to the map view from the UI thread.
     * <p>
     * <b>See also:</b>
     * <ul>
     * <li>{@link #sendCommandForContext(int, Object...)}</li>
     * </ul>
     * 
     * @param command
     *            the command that has been generated
     * @param data
     *            any data that accompanies the command
     */
    public void sendCommand(int command, Object... data);

    /**
     * Sends a command to the map view from the UI thread. Only particular commands are displayed for a view.
     * <p>
     * <b>See also:</b>
     * <ul>
     * <li>{@link #sendCommand(int, Object...)}</li>
     * </ul>
     * 
     * @param command
     *            the command that has been generated
     * @param data
     *            all data that accompanies the command
     */
    public void sendCommandForContext(final int command, final Object... data);

    /**
     * Provides a framework to add a single new command for the message queue.
     * 
     * @param command
     *            the command to be executed
     */
    public void queueTaskForContext(final Runnable command);

    /**
     * Adds a new task to the queue.
     * 
     * @param command
     *            the task to be added
     */
    public void queueTask(final Runnable command);
}
