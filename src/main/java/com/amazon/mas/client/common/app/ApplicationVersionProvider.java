package com.amazon.mas.client.common.app;

/**
 * Gives the installed version of the app; bound to {@link DefaultApplicationVersionProvider} by
 * {@link ApplicationHelperModule}.
 */
public interface ApplicationVersionProvider {
}
