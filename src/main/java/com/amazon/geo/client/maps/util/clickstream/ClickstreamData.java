/*
 * Wraps the key-to-value map of one event; the constructor keeps the given map object itself, so
 * later changes to it show through getData.
 */
package com.amazon.geo.client.maps.util.clickstream;

import com.amazon.geo.client.maps.annotations.Immutable;

import java.util.Map;

/**
 * The data associated with a clickstream action.
 */
@Immutable
public class ClickstreamData {
    private final Map<String, Object> mData;

    public ClickstreamData(final Map<String, Object> clickstreamData) {
        mData = clickstreamData;
    }

    public Map<String, Object> getData() {
        return mData;
    }
}
