package com.amazon.geo.client.maps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
