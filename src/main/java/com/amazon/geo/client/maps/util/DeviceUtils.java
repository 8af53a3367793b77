package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.amazon.client.framework.acf.Required;

/**
 * 
 * Device interaction related utilities.
 */
public final class DeviceUtils 
{
    
    private DeviceUtils()
    {
        // Prevent constructing a utility class
    }
    /**
     * Returns the shorter side and getScreenHeight the longer, so both values stay the same when
     * the device rotates.
     */
    public static final int getScreenWidth(final Context context)
    {
        final WindowManager wm = Required.from(context, WindowManager.class);
        final Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        // if the screen is rotated, the logical screen is opposite the physical screen.
        return Math.min(screenSize.x, screenSize.y);
    }
    
    public static final int getScreenHeight(final Context context)
    {
        final WindowManager wm = Required.from(context, WindowManager.class);
        final Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        return Math.max(screenSize.x, screenSize.y);
    }
}
