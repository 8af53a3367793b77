package com.amazon.geo.client.maps.util;

/**
 * Simple argument and state checks.
 */
public class Preconditions {

    // Prevent instantiation
    private Preconditions() {
        // Throwing here also blocks creation through reflection, which the private modifier alone
        // would not.
        throw new UnsupportedOperationException("do not instantiate");
    }

    /**
     * Throws an {@code IllegalArgumentException} if {@code pass} is false.
     * 
     * @param pass whether ir not to throw an exception
     * @param errorMessage instructions for callers of this method on how they
     *            should call it. Will be included in the message of an
     *            {@link IllegalArgumentException}, if one is thrown.
     * @throws IllegalArgumentException if {@code pass} is false
     */
    public static void checkArgument(boolean pass, Object errorMessage)
            throws IllegalArgumentException {
        if (!pass) {
            // toString() runs only on failure, so a costly message object costs nothing when the
            // check passes. A null message turns a failure into a NullPointerException.
            throw new IllegalArgumentException(errorMessage.toString());
        }
    }

    /**
     * Throws an {@code IllegalArgumentException} if {@code pass} is false.
     * 
     * @param pass whether ir not to throw an exception
     * @param errorMessageTemplate instructions for callers of this method on
     *            how they should call it. Must be a format string. Will be
     *            included in the {@link IllegalArgumentException}, if one is
     *            thrown.
     * @param errorMessageArgs the arguments to be substituted into the message
     *            template
     * @throws IllegalArgumentException if {@code pass} is false
     */
    public static void checkArgument(boolean pass, String errorMessageTemplate,
            Object... errorMessageArgs) throws IllegalArgumentException {
        if (!pass) {
            // Formatting runs only on failure, so the passing path never pays for String.format. A
            // template whose specifiers don't match the arguments throws a format exception
            // instead of IllegalArgumentException.
            String errorMessage = String.format(errorMessageTemplate,
                    errorMessageArgs);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Throws an {@code IllegalStateException} if {@code pass} is false.
     * 
     * @param pass whether ir not to throw an exception
     * @param errorMessage instructions for self-healing code on how it can
     *            achieve this state. Will be included in the message of an
     *            {@link IllegalStateException}, if one is thrown.
     * @throws IllegalStateException if {@code pass} is false
     */
    public static void checkState(boolean pass, Object errorMessage)
            throws IllegalStateException {
        if (!pass) {
            // Same rule as checkArgument: the message is built only on failure, and a null message
            // gives a NullPointerException.
            throw new IllegalStateException(errorMessage.toString());
        }
    }

    /**
     * Throws an {@code IllegalStateException} if {@code pass} is false.
     * 
     * @param pass whether ir not to throw an exception
     * @param errorMessageTemplate instructions for self-healing code on how it
     *            can achieve this state. Must be a format string. Will be
     *            included in the {@link IllegalStateException}, if one is
     *            thrown.
     * @param errorMessageArgs the arguments to be substituted into the message
     *            template
     * @throws IllegalStateException if {@code pass} is false
     */
    public static void checkState(boolean pass, String errorMessageTemplate,
            Object... errorMessageArgs) throws IllegalStateException {
        if (!pass) {
            // Built lazily as in checkArgument; a mismatched template throws a format exception
            // rather than IllegalStateException.
            String errorMessage = String.format(errorMessageTemplate,
                    errorMessageArgs);
            throw new IllegalStateException(errorMessage);
        }
    }

}
