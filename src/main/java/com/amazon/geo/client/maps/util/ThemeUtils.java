/*
 * Resolves attributes of an Android Context's theme into a TypedValue, its resource id or its raw
 * data. The required variants all go through getRequiredThemeValue, which throws
 * Resources.NotFoundException when the attribute does not resolve. The optional variants take the
 * context first and return the caller's default when the context is null, it has no theme, or the
 * attribute does not resolve. Every lookup passes true to resolveAttribute so that references are
 * followed to their final value.
 */
package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeUtils {

    public static TypedValue getRequiredThemeValue(int attrId, Context ctx) {
        TypedValue val = new TypedValue();
        boolean didResolve = ctx.getTheme().resolveAttribute(attrId, val, true);
        if (!didResolve) {
            throw new Resources.NotFoundException(
                    "A required attribute could not be resolved for this context.");
        } else {
            return val;
        }
    }

    public static int getRequiredResourceId(int attrId, Context ctx) {
        TypedValue val = getRequiredThemeValue(attrId, ctx);
        return val.resourceId;
    }

    public static int getRequiredThemeInt(int attrId, Context ctx) {
        TypedValue val = getRequiredThemeValue(attrId, ctx);
        return val.data;
    }

    public static boolean getRequiredThemeBoolean(int attrId, Context ctx) {
        // Any nonzero data counts as true, so a theme boolean stored as -1 or as 1 both yield
        // true.
        return getRequiredThemeInt(attrId, ctx) != 0;
    }

    public static int getOptionalResourceId(Context ctx, int attrId,
            int defaultValue) {
        TypedValue val = new TypedValue();
        Resources.Theme theme = null;
        if (ctx != null) {
            theme = ctx.getTheme();
        }
        return (theme != null && theme.resolveAttribute(attrId, val, true)) ? val.resourceId
                : defaultValue;
    }

    public static int getOptionalResourceValue(Context ctx, int attrId,
            int defaultValue) {
        TypedValue val = new TypedValue();
        Resources.Theme theme = null;
        if (ctx != null) {
            theme = ctx.getTheme();
        }
        return (theme != null && theme.resolveAttribute(attrId, val, true)) ? val.data
                : defaultValue;
    }
}
