package com.amazon.geo.client.maps.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotated element is read or called from native code by its name, so it must keep its
 * name and signature.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NativeAccess {
}
