package com.amazon.client.framework.mvcp.controller;

/**
 * Thrown when a controller of a required type is missing.
 */
public class MissingRequiredControllerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingRequiredControllerException(final String message) {
        super(message);
    }

    /**
     * @return the controller as the required type.
     * @throws MissingRequiredControllerException if the controller is null or of another type.
     */
    public static <T> T castToOrThrow(final Class<T> type, final Controller controller) {
        if (!type.isInstance(controller)) {
            throw new MissingRequiredControllerException("Required controller of type "
                    + type.getName() + " but got "
                    + (controller == null ? "none" : controller.getClass().getName()));
        }
        return type.cast(controller);
    }
}
