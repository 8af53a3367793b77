// Stand-in for the device metrics library's Priority: the upload priority of a recorded event.
package com.amazon.client.metrics;

public enum Priority {
    NORMAL,
    RESERVED_FOR_LOCATION_SERVICE
}
