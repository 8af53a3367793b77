package com.amazon.client.framework.acf.activity;

import java.lang.ref.WeakReference;

/**
 * Uncaught exception handler bound to a weakly referenced ActivityComponent.  Installed handlers
 * form a chain in front of the thread's previous handler; each one lets its component handle the
 * exception and then passes it on to the next handler.
 */
public abstract class ActivityComponentUncaughtExceptionHandler
    implements Thread.UncaughtExceptionHandler {
    /**
     * Weak so that a handler left on the thread does not keep the component reachable; get()
     * returns null once the component is collected.
     */
    private final WeakReference<ActivityComponent> mComponent;
    /**
     * Handler that was on the thread before install(); it receives every exception after this one.
     * Null means there is nothing to forward to.
     */
    private Thread.UncaughtExceptionHandler mNext;

    public ActivityComponentUncaughtExceptionHandler(WeakReference<ActivityComponent> component) {
        mComponent = component;
    }

    /**
     * Attach the specified handler onto the current thread, in front of its current handler.
     */
    public static void install(ActivityComponentUncaughtExceptionHandler newHandler) {
        /* Find the handler currently attached to this thread. */
        Thread currentThread = Thread.currentThread();
        // An instance must be installed at most once. A second install would set mNext to the
        // instance itself and make delivery recurse without end.
        Thread.UncaughtExceptionHandler prevHandler = currentThread.getUncaughtExceptionHandler();

        /* Install the new handler, chaining the previous one behind it. */
        newHandler.mNext = prevHandler;
        currentThread.setUncaughtExceptionHandler(newHandler);
    }

    /**
     * Unlink ActivityComponentUncaughtExceptionHandler objects from the current thread's handler
     * chain.
     * @param component The target component for which to remove the handlers.
     * @return The number of ActivityComponentUncaughtExceptionHandler objects that were removed.
     */
    public static int unlinkAll(ActivityComponent component) {
        /* Set local state for the loop below. */
        final Thread currentThread = Thread.currentThread();

        /* Walk the leading chain of handlers of this type. */
        return unlinkAllInternal(currentThread.getUncaughtExceptionHandler(),
            component, currentThread);
    }

    /**
     * Subclass accessor to the weakly referenced component.
     */
    protected ActivityComponent getComponentRef() {
        return mComponent.get();
    }

    /**
     * Callback for an uncaught exception on the thread this handler is installed on.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // Try to handle the exception if the component wasn't already collected.
        ActivityComponent component = mComponent.get();
        // A collected component only skips its own handling; the exception is still forwarded
        // below.
        if (component != null) {
            try {
                // Anything thrown here is swallowed so that the rest of the chain, such as the
                // thread's original handler, still sees the original exception.
                onHandleUncaughtException(component, thread, ex);
            }
            catch (Throwable t) {
                /* swallow the error */
            }
        }

        // Continue to call delivery chain.
        if (mNext != null) {
            // Forwarding runs whether or not the component was present or its handling failed.
            mNext.uncaughtException(thread, ex);
        }
    }

    /**
     * Perform actual activity-specific handling for uncaught exceptions.
     */
    protected abstract void onHandleUncaughtException(ActivityComponent component, Thread thread,
                                                      Throwable ex);

    /**
     * Walks only the leading run of handlers of this type from the thread's current handler.
     * Handlers of this type behind a foreign handler are not reached, and the count is 0 when the
     * head is foreign.
     */
    private static int unlinkAllInternal(Thread.UncaughtExceptionHandler targetHead,
        ActivityComponent component, Thread currentThread) {
        /* Each successful unlink will increment count by one. */
        int count = 0;

        // Traverse the list removing handlers for the specified component.
        if (targetHead instanceof ActivityComponentUncaughtExceptionHandler) {
            ActivityComponentUncaughtExceptionHandler current;
            ActivityComponentUncaughtExceptionHandler previous = null;

            for (current = (ActivityComponentUncaughtExceptionHandler) targetHead; current != null;
                current = current.mNext instanceof ActivityComponentUncaughtExceptionHandler
                    ? (ActivityComponentUncaughtExceptionHandler) current.mNext : null) {
                /* Remove the current chain member if referencing the target component. */
                ActivityComponent currentComponent = current.mComponent.get();
                // Identity match. A handler whose component was collected holds null, so
                // unlinkAll(null) removes exactly those handlers.
                if (currentComponent == component) {
                    // Ensure target handler is removed from the chain.
                    if (previous != null) {
                        // previous moves only past kept handlers, so consecutive matches splice
                        // correctly. For A(x)->B(x)->C(y), removing x leaves C(y) alone.
                        previous.mNext = current.mNext;
                    }

                    // Ensure current thread's handler-pointer is adjusted to same place.
                    if (current == targetHead) {
                        // When leading handlers match, the thread's handler moves forward each
                        // time. Here the head moves from A to B, then from B to C.
                        targetHead = current.mNext;
                        currentThread.setUncaughtExceptionHandler(targetHead);
                    }

                    // Track total count of removed handlers.
                    ++count;
                } else {
                    // Only a handler that stays in the chain can precede the next one.
                    previous = current;
                }

                // Abort loop if next resolves to a different unrelated handler.
                if (!(current.mNext instanceof ActivityComponentUncaughtExceptionHandler)) {
                    break;
                }
            }
        }

        return count;
    }
}
