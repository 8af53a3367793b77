package com.amazon.client.framework.mvcp;

/**
 * Resource ids used by the library.
 */
public final class R {
    public static final class id {
        public static final int bind_ignore = 0x7f070000;
    }
}
