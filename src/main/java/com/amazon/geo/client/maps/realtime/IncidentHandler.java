/*
 * Keeps one icon label on the map for each incident the TrafficService reports, and turns a tap on
 * such a label into a toast of the incident's description. Icons are decoded on the background
 * executor when the activity is created. The first map load end adds a tap delegate and joins the
 * traffic service as a listener; a map unload or an activity destroy undoes both. mIncidents and
 * mLabelIds are both keyed by incident id and are changed together in onAddIncidents and
 * removeLabel, so a tapped label's tag leads back to its incident.
 */
package com.amazon.geo.client.maps.realtime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.MapsAppActivity;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegate;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts the traffic service's incidents on the map as icon labels, one icon per severity, while a
 * map is loaded, and shows an incident's description when its icon is tapped.
 */
public class IncidentHandler extends ActivityComponentInner implements IncidentListener, TapDelegate,
        MapControl.MapLoadListener {
    private static final String TAG = MapsLog.getTag(IncidentHandler.class);

    /** Label tag of an incident icon: this prefix followed by the incident id. */
    private static final String LABEL_TAG_PREFIX = "Incident_";

    private final MapsAppActivity mActivity;
    private final BackgroundExecutor mExecutor;
    private final MapsResources mResources;

    /** Icons by severity, decoded on the background executor before any incident arrives. */
    private final Map<Incident.Severity, Bitmap> mIcons =
            new EnumMap<Incident.Severity, Bitmap>(Incident.Severity.class);
    /**
     * Incidents whose labels are on the map, by id. getIncident reads it to match a tapped label.
     */
    private final Map<Long, Incident> mIncidents = new ConcurrentHashMap<Long, Incident>();
    /**
     * Label ids returned by LabelLayer, by incident id. removeLabel needs them to take a label off
     * the map.
     */
    private final Map<Long, Long> mLabelIds = new ConcurrentHashMap<Long, Long>();

    /**
     * Set while this handler is a tap delegate. onMapLoadEnd and stopListening both test it, so
     * each does its work once per load.
     */
    private MapControl mMapControl;

    public IncidentHandler(MapsAppActivity activity, BackgroundExecutor executor,
            MapsResources resources) {
        super(activity);
        mActivity = activity;
        mExecutor = executor;
        mResources = resources;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // Decoding runs on the executor rather than the calling thread, and each of the four
        // severities gets its own icon.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mIcons.put(Incident.Severity.CRITICAL, decode(R.drawable.incident_critical));
                mIcons.put(Incident.Severity.MAJOR, decode(R.drawable.incident_major));
                mIcons.put(Incident.Severity.MINOR, decode(R.drawable.incident_minor));
                mIcons.put(Incident.Severity.LOW_IMPACT, decode(R.drawable.incident_low_impact));
            }
        });
    }

    private Bitmap decode(int drawableId) {
        // BitmapFactory returns null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(mResources.getResources(), drawableId);
    }

    @Override
    public void onMapLoadStart(MapControl mapControl, boolean initialLoad) {
    }

    /**
     * Starts listening once a map is loaded; the traffic service then hands over the incidents it
     * already holds.
     */
    @Override
    public void onMapLoadEnd(MapControl mapControl, boolean initialLoad) {
        // The null check makes later load ends do nothing until stopListening clears the field, so
        // the delegate and the listener are not added twice.
        if (mMapControl == null) {
            mMapControl = mapControl;
            mapControl.addTapDelegate(this, MapControl.TapDelegateLayer.MAP);
            // When Optional.from yields null, only the tap delegate is added and no incidents
            // arrive.
            TrafficService trafficService = Optional.from(mActivity, TrafficService.class);
            if (trafficService != null) {
                trafficService.addIncidentListener(this);
            }
        }
    }

    @Override
    public void onMapUnload(MapControl mapControl) {
        stopListening();
    }

    @Override
    public void onActivityDestroy() {
        stopListening();
    }

    private void stopListening() {
        if (mMapControl != null) {
            mMapControl.removeTapDelegate(this);
            // Cleared before the service is dropped, so a second call, such as a destroy after an
            // unload, does nothing.
            mMapControl = null;
            TrafficService trafficService = Optional.from(mActivity, TrafficService.class);
            if (trafficService != null) {
                // The service then tells this listener to clear, which removes the labels.
                trafficService.removeIncidentListener(this);
            }
        }
    }

    @Override
    public void onAddIncidents(TrafficService trafficService, Collection<Incident> incidents) {
        for (Incident incident : incidents) {
            // Removing first means an incident sent again with the same id replaces its old label
            // instead of leaving it behind.
            removeLabel(incident.id);
            // The tag ends with the id, so incident 42 is tagged "Incident_42", which getIncident
            // parses back. The icon is picked by severity, and the render order comes from
            // resources.
            long labelId = LabelLayer.addIconLabel(new Vector3d(incident.position),
                    mIcons.get(incident.severity), 0f, 0f, LabelLayer.BASE_DYNAMIC_LABEL_PRIORITY, 0,
                    LabelLayer.NO_DEDUPING_DEDUP_ID, incident.minDepth,
                    mResources.getInteger(R.integer.incident_label_render_order),
                    LABEL_TAG_PREFIX + incident.id);
            mIncidents.put(incident.id, incident);
            mLabelIds.put(incident.id, labelId);
        }
    }

    @Override
    public void onRemoveIncidents(TrafficService trafficService, long[] incidentIds) {
        for (long id : incidentIds) {
            removeLabel(id);
        }
    }

    @Override
    public void onClearIncidents(TrafficService trafficService) {
        // A ConcurrentHashMap key set allows removal while it is being iterated, so removeLabel
        // can shrink the map inside this loop.
        for (Long id : mLabelIds.keySet()) {
            removeLabel(id);
        }
    }

    @Override
    public void onVerifyIncidents(TrafficService trafficService, long[] incidentIds) {
        // Only logs the number of labels this handler holds next to the number of ids the service
        // reports; nothing is changed.
        MapsLog.debugf(TAG, "%d incidents on the map, %d in native", mLabelIds.size(),
                incidentIds.length);
    }

    private void removeLabel(long incidentId) {
        mIncidents.remove(incidentId);
        // For an id with no label, such as one never added or already removed, nothing is taken
        // off the map.
        Long labelId = mLabelIds.remove(incidentId);
        if (labelId != null) {
            LabelLayer.removeLabel(labelId, true);
        }
    }

    private Incident getIncident(Model model) {
        if (model.tag == null || !model.tag.startsWith(LABEL_TAG_PREFIX)) {
            return null;
        }
        // A tag of "Incident_42" looks up key 42. A tag whose incident has been removed gives
        // null.
        return mIncidents.get(Long.parseLong(model.tag.substring(LABEL_TAG_PREFIX.length())));
    }

    @Override
    public boolean shouldPickModel(Model model) {
        // Only this handler's incident labels are picked; other models are left out of picking
        // here.
        return getIncident(model) != null;
    }

    @Override
    public boolean onModelTapped(Model model, float mapX, float mapY, Vector3d mapHitPoint) {
        final Incident incident = getIncident(model);
        if (incident == null) {
            return false;
        }
        SessionMetricsManager metrics = Optional.from(mActivity, SessionMetricsManager.class);
        if (metrics != null) {
            metrics.countIncidentTapped();
        }
        // runOnUiThread shows the toast on the UI thread, whichever thread reports the tap.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, incident.description, Toast.LENGTH_LONG).show();
            }
        });
        // True marks the tap as handled.
        return true;
    }

    @Override
    public boolean onMapTapped(float mapX, float mapY) {
        // Taps on the map itself are not handled, so false is returned here, as it is for long
        // presses.
        return false;
    }

    @Override
    public boolean onMapLongPress(float mapX, float mapY) {
        return false;
    }
}
