package com.amazon.client.framework.util;

import android.os.Handler;
import android.os.Looper;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;

/**
 * Abstract class that encapsulates an {@link ActivityComponentHandler}.
 */
public abstract class MessageHandler implements Handler.Callback {

    /**
     * All send and register calls delegate to this handler. The copy constructor shares it rather
     * than making a new one.
     */
    private final ActivityComponentHandler mHandler;

    public MessageHandler() {
        // Defaults to the main looper and is named after the concrete subclass.
        mHandler = new ActivityComponentHandler(getClass().getName(), Looper.getMainLooper());
    }

    public MessageHandler(Looper looper) {
        mHandler = new ActivityComponentHandler(getClass().getName(), looper);
    }

    public MessageHandler(ActivityComponentHandler handler) {
        mHandler = handler;
    }

    //copy-ctor
    public MessageHandler(MessageHandler messageHandler) {
        this(messageHandler.mHandler);
    }

    /**
     * Registers this class as a message handler with the encapsulated handler.
     */
    public void addMessageHandler() {
        mHandler.addMessageHandler(this);
    }

    /**
     * Unregisters this class as the message handler.
     */
    public void removeMessageHandler() {
        mHandler.removeMessageHandler(this);
    }

    /**
     * @return A new messageId from the encapsulated handler.
     */
    public int getNextMessageId() {
        return mHandler.getNextMessageId();
    }

    public boolean sendEmptyMessage(final int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageAtTime(final int what, long uptimeMillis) {
        return mHandler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public boolean sendEmptyMessageDelayed(final int what, long delayMillis) {
        return mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
