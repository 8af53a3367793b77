package com.amazon.geo.client.maps;

import com.amazon.geo.client.maps.common.R;

/**
 * An exception class allowing operation failure introspection and handling by higher layers.
 */
public abstract class MapsException extends Exception {

    /**
     * Constructs an exception with the given message.
     *
     * @param message a string describing what failed
     */
    public MapsException(final String message) {
        super(message);
    }

    /**
     * Constructs an exception with the given message and wrapped exception.
     *
     * @param message a string describing what failed
     * @param cause the exception that triggered this one
     */
    public MapsException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct an exception with the current throwable as a cause.
     *
     * @param cause the exception that triggered this one
     */
    public MapsException(final Throwable cause) {
        super(cause);
    }

    /**
     * Each concrete subclass calls the visitor overload for its own type. MapsErrorTextProvider
     * relies on this to pick text. Calling visit(MapsException) instead gives the
     * getTitleId/getMessageId fallback.
     */
    public abstract void accept(MapsExceptionVisitor visitor);

    /**
     * Read only by the visitor's MapsException overload. Dedicated overloads use their own
     * resources and ignore it.
     */
    public int getTitleId() {
        // Subclasses can override this to return their correct title R.string.xxx
        return R.string.err_unknown_error_title;
    }

    public int getMessageId() {
        // Subclasses can override this to return their correct message R.string.xxx
        return R.string.err_unknown_error_message;
    }
}
