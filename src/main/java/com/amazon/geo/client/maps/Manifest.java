/*
 * Collects permission name strings as constants in a nested permission class, in the same shape as
 * Android's Manifest.permission, so code can refer to them by name.
 */
package com.amazon.geo.client.maps;

/**
 * Exposes the Manifest permission names as inner class members.
 */
public final class Manifest {
    public static final class permission {

        public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";

        public final static String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";

        public final static String changed = "com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";
    }
}
