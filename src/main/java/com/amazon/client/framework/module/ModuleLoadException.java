package com.amazon.client.framework.module;

/**
 * Thrown when an error occurs while loading a module.
 */
public class ModuleLoadException extends Exception {

    private static final long serialVersionUID = 7591205547201641520L;

    /**
     * Constructor.
     *
     * @param e Original exception.
     */
    ModuleLoadException(Exception e) {
        // Constructors are package-private, so only this package raises the exception.
        super(e);
    }

    /**
     * Constructor.
     *
     * @param string Exception message.
     */
    ModuleLoadException(String string) {
        super(string);
    }
}
