package com.amazon.geo.client.renderer;

import android.content.Context;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.renderer.location.MapProjector;

/**
 * A service to coordinate creation and disposal of map control objects.
 */
@RegisteredComponent("comp.app.geo.mapservice")
public interface MapControlService extends ApplicationComponent {

    /**
     * A handler capable of responding to isolated commands placed in the
     * execution queue.
     */
    static interface CommandHandler {

        /**
         * A handler capable of responding to isolated commands placed in the
         * execution queue.
         * 
         * @param command
         *            the command that has been generated
         * @param data
         *            any data for the command
         * @return true if the command was handled and should not pass to other
         *         listeners, false if it should.
         */
        public boolean handleCommand(int command, Object... data);
    }

    /**
     * Adds the given message handler to the render queue.
     * 
     * @param handler
     *            the CommandHandler
     */
    public void addCommandHandler(CommandHandler handler);

    /**
     * Removes the given message handler from the render queue.
     * 
     * @param handler
     *            the CommandHandler
     */
    public void removeCommandHandler(CommandHandler handler);

    /**
     * Returns a Projector available to calculate map-oriented actions.
     * 
     * @return a Projector instance
     */
    public MapProjector getProjector();

    /**
     * Adds a new task to the queue.
     * 
     * @param command
     *            the task to be added
     */
    public void queueTask(Runnable command);

    /**
     * Adds a new task to the queue for the given context.
     * 
     * @param context
     *            the context where this task should be handled
     * @param command
     *            the task to be added
     */
    public void queueTaskForContext(Context context, Runnable command);

    /**
     * Sends a command to the map view from the UI thread.
     * <p>
     * <b>See also:</b>
     * <ul>
     * <li>{@link #sendCommandForContext(Context, int, Object...)}</li>
     * </ul>
     * 
     * @param command
     *            the command that has been generated
     * @param data
     *            any data that accompanies the command
     */
    public void sendCommand(int command, Object... data);

    /**
     * Sends a command to the map view from the UI thread. Only particular
     * commands are displayed for a view.
     * <p>
     * <b>See also:</b>
     * <ul>
     * <li>{@link #sendCommand(int, Object...)}</li>
     * </ul>
     * 
     * @param context
     *            the context where this command should be sent
     * @param command
     *            the command that has been generated
     * @param data
     *            all data that accompanies the command
     */
    public void sendCommandForContext(Context context, int command, Object... data);

    /**
     * Indicates whether the map frame rate should be throttled.
     * 
     * @param throttleFPS
     *            true to throttle the frame rate
     */
    public void setThrottledFPS(boolean throttleFPS);

    /**
     * Request the command ID number that successive commands should request.
     * @return the command ID number.
     */
    public int getNextCommandId();

}
