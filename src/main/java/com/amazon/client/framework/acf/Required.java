package com.amazon.client.framework.acf;

import android.content.Context;
import android.util.Log;

import com.amazon.client.framework.acf.activity.ActivityComponent;

/**
 * Utility class that allows an enforcement that a service of the given type
 * is available.
 *
 */
public class Required {
    /**
     * Gets the requested service or throws an exception if the service is not
     * available by the given class identifier.
     * @param context      the context to get the service from.
     * @param requiredType the class of the required service.
     * @return the instance of the service that implements the class type; never
     *         null.
     * @throws IllegalArgumentException  if the context is null.
     * @throws MissingComponentException if the service is not present.
     */
    public static <T> T from(final Context context, final Class<T> requiredType)
            throws IllegalArgumentException, MissingComponentException {
        // The service name is derived from the type, so a component must be registered under
        // ServiceRegistryUtil.getName of the same class to be found.
        return from(context, ServiceRegistryUtil.getName(requiredType), requiredType);
    }

    /**
     * Gets the requested service or throws an exception if the service is not
     * available by the given class identifier.
     * @param context      the context to get the service from.
     * @param serviceName  the name of the service to get from the current
     *                     application context, such as that which would be
     *                     returned from application specific package service
     *                     identifiers.
     * @param requiredType the class of the required service, that matches
     *                     the given serviceName to the correct runtime type
     *                     (this is used for enforcement of return types in
     *                     a mixed framework environment).
     * @return the instance of the service that implements the class type; never
     *         null.
     * @throws IllegalArgumentException  if the context is null.
     * @throws MissingComponentException if the service is not present.
     * @see Context#getSystemService(String)
     */
    public static <T> T from(final Context context,
            final String serviceName, final Class<? extends T> requiredType)
            throws IllegalArgumentException, MissingComponentException {
        // A null context is reported with IllegalArgumentException, not MissingComponentException;
        // the message is still built and logged.
        if (context == null) {
            throw new IllegalArgumentException(getErrorMessage(
                    serviceName, requiredType, "Context was null."));
        }

        try {
            Object component = context.getSystemService(serviceName);
            // Null from getSystemService is the only signal that nothing is registered under the
            // name.
            if (component == null) {
                String message;
                // ActivityComponent types get an extra hint, since a null here often means the
                // lookup went to an Application context instead of an activity one.
                if (ActivityComponent.class.isAssignableFrom(requiredType)) {
                    message = getErrorMessage(serviceName, requiredType, "Are you trying"
                            + " to get an ActivityComponent from an Application context?");
                    // MissingComponentException is not a ClassCastException, so the catch below
                    // lets it through unchanged.
                    throw new MissingComponentException(requiredType, serviceName, message);
                } else {
                    message = getErrorMessage(serviceName, requiredType, null);
                    throw new MissingComponentException(requiredType, serviceName, message);
                }
            } else {
                // A component registered under the name but of another type throws
                // ClassCastException here, which the catch reports as a missing component with the
                // cast failure kept as its cause.
                return requiredType.cast(component);
            }
        } catch (ClassCastException e) {
            // A component of the wrong type is reported as a missing
            // component, keeping the cast failure as the cause.
            throw new MissingComponentException(requiredType,
                    serviceName, e.getMessage(), e);
        }
    }

    /**
     * Private constructor; this class is intended to be used statically and no
     * instances should be created.
     */
    private Required() {}

    /**
     * Helper method to produce a consistent error for dependency failures
     * that originate from component requirements being asserted.
     * @param name       the service name.
     * @param type       the type of service expected.
     * @param cause      an optional cause for the failure.
     * @return the error message string.
     */
    private static String getErrorMessage(final String name,
            final Class<?> type, final String cause) {
        // A null name or cause still yields a message, e.g. "Service null of type X not found."
        // The cause is appended only when given.
        String message = "Service " + name  + " of type " + type.getName()
                + " not found.";
        if (cause != null) {
            message += " " + cause;
        }

        // Every failure is logged at verbose level before the exception is built, tagged with the
        // exception class name.
        Log.v(MissingComponentException.class.getSimpleName(), message);
        return message;
    }
}
