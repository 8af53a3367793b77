package com.amazon.geo.client.maps.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * A re-implementation of RelativeLayout that accept KPI references and dispatch
 * application-specific lifecycle events.
 */
public class InflationKPIRelativeLayout extends RelativeLayout
{
    private final static String TAG = MapsLog.getTag(InflationKPIRelativeLayout.class);

    private String mKpiInflation;
    private String mKpiLayout;
    private String mKpiAttach;

    private boolean mIsChromeDisplayedBeacon;

    /**
     * Create a new RelativeLayout with KPI references.
     *
     * @param context Context to use.
     * @param attrs Attribute set containing KPI references.
     */
    public InflationKPIRelativeLayout(final Context context, final AttributeSet attrs)
    {
        super(context,attrs);

        // Indices 0 to 3 are positions in R.styleable.Tools. A missing string attribute yields
        // null, and that metric is then skipped.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tools);

        try
        {
            mKpiInflation = a.getString(0);
            mKpiLayout = a.getString(1);
            mKpiAttach = a.getString(2);
            mIsChromeDisplayedBeacon = a.getBoolean(3, false);
        }
        finally
        {
            a.recycle();
        }
        // Must follow the attribute reads, since it checks mKpiAttach.
        onPostInit();
    }

    /**
     * Create a new RelativeLayout with KPI references.
     *
     * @param context Context to use.
     * @param attrs Attribute set containing KPI references.
     * @param defStyle Optional defstyle.
     */
    public InflationKPIRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        // Same reads as the two-argument constructor; keep both in step.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tools);
        try
        {
            mKpiInflation = a.getString(0);
            mKpiLayout = a.getString(1);
            mKpiAttach = a.getString(2);
            mIsChromeDisplayedBeacon = a.getBoolean(3, false);
        }
        finally
        {
            a.recycle();
        }
        onPostInit();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (mKpiLayout != null)
        {
            // The timer brackets only super.onLayout, so it measures this view's layout pass
            // alone.
            KPILogger.timerStart(mKpiLayout);
            super.onLayout(changed, l, t, r, b);
            KPILogger.timerEnd(mKpiLayout);

            // The layout metric is only timed once, no need to keep the metric name around
            mKpiLayout = null;
        }
        else
        {
            super.onLayout(changed, l, t, r, b);
        }

        // Emit the LAUNCH_ON_CHROME_DISPLAYED KPI Beacon.
        if (mIsChromeDisplayedBeacon)
        {
            emitChromeDisplayedBeacon();
            // Cleared even when no handler was found, so a failed beacon is never retried.
            mIsChromeDisplayedBeacon = false;
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Logged after super.onFinishInflate, once children are inflated. This happens once per
        // inflation.
        if (mKpiInflation != null)
        {
            KPILogger.logEvent(mKpiInflation);
        }
    }

    /**
     * Registers the attach listener after initialization if an attach KPI is set.
     */
    private void onPostInit()
    {
        if (mKpiAttach != null)
        {
            // Registered only when an attach KPI exists. It logs on every attach, not just the
            // first.
            addOnAttachStateChangeListener(new LogKPIOnAttachStateChange());
        }
    }

    /**
     * Helper implementation for OnAttachStateChangeListener, used to dispatch
     * the onAttach KPI reference.
     */
    private final class LogKPIOnAttachStateChange implements OnAttachStateChangeListener
    {
        @Override
        public void onViewAttachedToWindow(View v)
        {
            KPILogger.logEvent(mKpiAttach);
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {

        }
    }

    /**
     * Emit the LAUNCH_ON_CHROME_DISPLAYED KPI Beacon. Executed in a Runnable posted to the activity handler.
     */
    private void emitChromeDisplayedBeacon()
    {
        final Context context = getContext();
        // The beacon needs the activity's handler. Posting defers it until after the current
        // layout pass.
        final ActivityComponentHandler ach = Optional.from(context, ActivityComponentHandler.class);
        if (ach != null)
        {
            ach.post(new EmitChromeDisplayedBeacon());
        }
        else
        {
            // Without the handler, the beacon is dropped and only this error is logged.
            MapsLog.error(TAG,
                    "The current activity is not of type com.amazon.client.framework.acf.activity.Activity. Cannot emit KPI LAUNCH_ON_CHROME_DISPLAYED",
                    context.getClass().getName());
        }
    }

    /**
     * A static class, so the posted Runnable holds no reference to this view.
     */
    private static final class EmitChromeDisplayedBeacon implements Runnable
    {
        @Override
        public void run()
        {
            KPILogger.logEvent("LAUNCH_ON_CHROME_DISPLAYED");
        }
    }
}
