package com.amazon.geo.client.maps.util;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;

/**
 * Custom {@link ThreadFactory} that gives a readable name to the thread.
 *
 */
public class MapsThreadFactory implements ThreadFactory {
    
    /**
     * Gives each thread a numbered suffix; for name "tiles", threads are named "tiles_0",
     * "tiles_1", and so on.
     */
    private volatile int mThreadCount;

    private final String mName;

    private final StrictMode.ThreadPolicy mPolicy;

    /**
     * Creates a MapsThreadFactory with the given name.
     * @param name Name of threads created by this factory. Threads are named with a unique integer
     * appended to this prefix.
     */
    public MapsThreadFactory(String name) {
        this(name, null);
    }

    /**
     * Creates a MapsThreadFactory with the given name and StrictMode policy.
     * @param name Name of threads created by this factory. Threads are named with a unique integer
     * appended to this prefix.
     * @param policy The strict mode policy to apply to threads created with this factory. 
     */
    public MapsThreadFactory(String name, StrictMode.ThreadPolicy policy) {
        mName = name;
        mPolicy = policy;
        mThreadCount = 0;
    }

    @Override
    public synchronized Thread newThread(final Runnable r) {
        // A fixed locale keeps the digits in thread names the same whatever the device locale is.
        final String threadName = String.format(Locale.GERMANY, "%s_%d", mName, mThreadCount++);
        // StrictMode policy applies per thread, so it is set inside the new thread before the task
        // runs. With no policy the thread keeps its default.
        return ( (mPolicy != null) ? new Thread(new Runnable() {
            
            @Override
            public void run() {
                StrictMode.setThreadPolicy(mPolicy);
                r.run();
            }
        }, threadName) : new Thread(r, threadName));
    }

}
