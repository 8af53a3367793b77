package com.amazon.client.framework.acf;

/**
 * Carries a metric event of the application's metrics library through the framework, which does
 * not depend on that library. Holders get the event back with {@link #unwrapAs(Class)}.
 */
public final class ApplicationMetricEvent {
    private final Object mEvent;

    private ApplicationMetricEvent(final Object event) {
        mEvent = event;
    }

    /**
     * @param event the metric event to carry; may be null.
     */
    public static ApplicationMetricEvent wrap(final Object event) {
        return new ApplicationMetricEvent(event);
    }

    /**
     * @return the carried event as the given type, or null if it is null or of another type.
     */
    public <T> T unwrapAs(final Class<T> type) {
        return type.isInstance(mEvent) ? type.cast(mEvent) : null;
    }

    @Override
    public String toString() {
        return String.valueOf(mEvent);
    }
}
