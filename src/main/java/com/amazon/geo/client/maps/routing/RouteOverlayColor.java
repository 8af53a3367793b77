package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.util.Preconditions;

/**
 * A class representing an overlay color together with its <code>Type</code>.
 */
public class RouteOverlayColor {
    /**
     * Different types of overlay color.
     */
    public enum Type {
        DEFAULT, PT_DEFAULT, PT_WALKING, PT_SPECIAL
    }

    /**
     * The color may be null; the type is never null because the constructor checks it.
     */
    private final Integer mColor;
    private final Type mType;

    /**
     * Creates an instance of RouteOverlayColor to be used as overlay color.
     *
     * @param color
     *            representing the color as an overlay.
     * @param type
     *            the type of the overlay color; must not be <code>null</code>.
     */
    public RouteOverlayColor(Integer color, Type type) {
        // Only the type is checked; a null color is accepted and kept as null.
        Preconditions.checkArgument(type != null, "type cannot be null");
        this.mColor = color;
        this.mType = type;
    }

    /**
     * Gets the type of overlay color.
     *
     * @return the type of overlay color.
     */
    public Type getType() {
        return this.mType;
    }

    /**
     * Gets the overlay color as a nullable integer.
     *
     * @return the overlay color as a nullable integer.
     */
    public Integer getColor() {
        // May return null, so callers must check before unboxing.
        return this.mColor;
    }
}
