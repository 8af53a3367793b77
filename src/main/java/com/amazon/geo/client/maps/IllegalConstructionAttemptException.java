/*
 * Defines an unchecked exception for rejecting bad constructor arguments, plus static guard
 * methods that throw it. Each guard tests one condition: on failure it builds a message naming the
 * variable and the class being built, and on success it returns with no effect. Callers pass those
 * names as plain strings, so messages are only as accurate as the strings given.
 */
package com.amazon.geo.client.maps;

import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;

/**
 * Exception thrown when a class is constructed with invalid variables.
 */
public class IllegalConstructionAttemptException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalConstructionAttemptException(String message, Throwable t) {
        super(message, t);
    }

    public IllegalConstructionAttemptException(String message) {
        super(message);
    }

    /**
     * Null and "" are rejected, but a string of blanks is not empty and passes.
     */
    public static final void checkNonNullNonEmpty(String obj, String variable, String className) {
        if (obj == null || obj.isEmpty()) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot be null or empty when instantiating an object of " + className);
        }
    }

    public static final void checkNonNullNonEmpty(Collection<?> obj, String variable, String className) {
        if (obj == null || obj.isEmpty()) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot be null or empty when instantiating an object of " + className);
        }
    }

    /**
     * Emptiness is judged by size() == 0.
     */
    public static final void checkNonNullNonEmpty(SparseArray<?> obj, String variable, String className) {
        if (obj == null || obj.size() == 0) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot be null or empty when instantiating an object of " + className);
        }
    }

    public static final void checkNonNullNonEmpty(Map<?, ?> obj, String variable, String className) {
        if (obj == null || obj.isEmpty()) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot be null or empty when instantiating an object of " + className);
        }
    }

    public static final void checkNonNull(Object obj, String variable, String className) {
        if (obj == null) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot be null when instantiating an object of " + className);
        }
    }

    public static final void checkPositiveNonZero(double obj, String variable, String className) {
        // Double.compare(0.0, obj) >= 0 rejects 0.0 and negatives, and also rejects -0.0, since
        // compare ranks it below 0.0 and returns 1. NaN ranks above every value, so compare
        // returns -1 and NaN passes.
        if (Double.compare(DOUBLE_ZERO, obj) >= 0) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot negative or 0 when instantiating an object of " + className);
        }
    }

    public static final void checkPositive(double obj, String variable, String className) {
        // Strict > lets 0.0 through, while -0.0 still ranks below 0.0 and is rejected; NaN passes
        // here as well.
        if (Double.compare(DOUBLE_ZERO, obj) > 0) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot negative or 0 when instantiating an object of " + className);
        }
    }

    public static final void checkPositiveNonZero(int obj, String variable, String className) {
        // Plain integer comparison: 0 and every negative throw, while 1 passes.
        if (obj <= 0) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot negative or 0 when instantiating an object of " + className);
        }
    }

    /**
     * Takes a long, so int arguments widen without loss; 0 is allowed.
     */
    public static final void checkNonNegative(long value, String variable, String className) {
        if (value < 0) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " cannot negative when instantiating an object of " + className);
        }
    }

    public static final void checkWithinRange(int value, int minRange, int maxRange, String variable, String className) {
        // Both bounds are inclusive: with a range of 1 to 5, values 1 and 5 pass, while 0 and 6
        // throw.
        if (value < minRange || value > maxRange) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + "is not within required range when instantiating an object of " + className);
        }
    }

    public static final void checkTrue(boolean obj, String variable, String className) {
        if (!obj) {
            throw new IllegalConstructionAttemptException("Variable " + variable
                    + " must be true when instantiating an object of " + className);
        }
    }

    /**
     * A compile-time constant, so the guards above can use it despite its position.
     */
    private static final double DOUBLE_ZERO = 0.0;
}
