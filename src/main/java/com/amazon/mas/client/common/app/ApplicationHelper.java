package com.amazon.mas.client.common.app;

import javax.inject.Inject;

/**
 * Holder of the app-wide helpers that {@link ApplicationHelperModule} injects.
 */
public final class ApplicationHelper {
    private ApplicationHelper() {
    }

    /**
     * Receives the injected helpers.
     */
    public static class InjectionWrapper {
        @Inject
        ApplicationVersionProvider applicationVersionProvider;
    }
}
