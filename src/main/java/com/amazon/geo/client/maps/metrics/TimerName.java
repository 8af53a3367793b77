/*
 * Timer keys that TimerSet accepts, each sent by its enum name.
 */
package com.amazon.geo.client.maps.metrics;

public enum TimerName {
    MapTime, ListTime, TimeToSelect, TotalTime;
}
