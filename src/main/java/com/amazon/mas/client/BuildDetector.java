package com.amazon.mas.client;

/**
 * Tells what kind of build the app runs in; bound to {@link BasicBuildDetector} by
 * {@link BasicBuildDetectorModule}.
 */
public interface BuildDetector {
}
