package com.amazon.geo.client.maps.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * BatteryLevelMonitor is a wrapper class that queries and reports how much charge remains in this devices'
 * battery. It can also be used to help estimate how fast the battery is draining.
 */
public class BatteryLevelMonitor
{
    private static final double MILLIS_PER_MINUTE = 60 * 1000.0;

    private Context mContext;
    private double mBatteryPercent;
    private long mLastPercentQueryTime;
    private double mDrainRate;

    /**
     * Constructs a new instance of this class.
     * 
     * @param context
     *            is used to query the sticky battery status broadcast.
     */
    public BatteryLevelMonitor(Context context)
    {
        mContext = context;
    }

    /**
     * Query the battery state to determine the current battery level as a percentage of the total battery
     * charge.
     * 
     * @return The currently queried battery percentage value, where 0.0 == no battery and 1.0 for a full
     *         charge.
     */
    public double queryBatteryPercent()
    {
        // ACTION_BATTERY_CHANGED is sticky. registerReceiver with a null receiver returns the last
        // broadcast without registering anything.
        Intent battery = getBatteryStatus();

        // Both extras default to -1 when absent.
        double level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Guards the division. Otherwise the result is a fraction, e.g. level 45 over scale 100
        // gives 0.45.
        if (scale == 0)
        {
            level = 0;
        }
        else
        {
            level = level / scale;
        }

        long currentTime = System.currentTimeMillis();
        // Elapsed time in minutes. mLastPercentQueryTime is 0 before the first query.
        double deltaTime = (currentTime / MILLIS_PER_MINUTE) - (mLastPercentQueryTime / MILLIS_PER_MINUTE);

        // skip the drain rate update on the first query or when no time has passed since the last one
        if ((mLastPercentQueryTime != 0) && (deltaTime != 0))
        {
            // Change per minute, negative while draining. Example: 0.50 falling to 0.48 over 4
            // minutes gives -0.005.
            mDrainRate = (level - mBatteryPercent) / deltaTime;
        }
        mLastPercentQueryTime = currentTime;
        mBatteryPercent = level;
        return mBatteryPercent;
    }

    /**
     * Gets the rate of battery charge loss.
     * 
     * @return The change of the battery level (0.0 to 1.0) per minute between the last two queries.
     */
    public double getDrainRate()
    {
        return mDrainRate;
    }

    /**
     * Queries the state of charging.
     * 
     * @return {@code true} if the battery is charging, {@code false} otherwise
     */
    public boolean isBatteryCharging()
    {
        Intent battery = getBatteryStatus();

        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery counts as charging.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING) ||
               (status == BatteryManager.BATTERY_STATUS_FULL);
    }

    private Intent getBatteryStatus()
    {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        return mContext.registerReceiver(null, iFilter);
    }
}
