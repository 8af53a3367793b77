package com.amazon.geo.client.maps.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns enum constants into their names and back. Names are the constants' name(), never
 * toString(); null and unknown names give null.
 */
public final class EnumSerializer<E extends Enum<E>> {
    private final Map<String, E> mConstants = new HashMap<String, E>();

    private EnumSerializer(Class<E> type) {
        for (E constant : type.getEnumConstants()) {
            mConstants.put(constant.name(), constant);
        }
    }

    public static <E extends Enum<E>> EnumSerializer<E> of(Class<E> type) {
        return new EnumSerializer<E>(type);
    }

    public String serialize(E value) {
        return value == null ? null : value.name();
    }

    public E deserialize(String name) {
        return name == null ? null : mConstants.get(name);
    }
}
