/*
 * Keeps a Java-side table of traffic incidents in step with native traffic code and decides
 * whether traffic display is on. Native code calls addIncidents, removeIncidents, clearIncidents
 * and verifyIncidents; each one hands its work to the background executor, which updates the
 * incident map and then notifies the incident listeners. The nested control panel combines
 * resource flags, a saved preference, tileset support, app compatibility and the user's toggle
 * into one on/off result. When that result changes, it queues a task on the map control service
 * that starts or stops the metrics session and switches the native peer. Every run of the panel's
 * decision engine also posts a state-change call to the traffic listeners on the main looper.
 */
package com.amazon.geo.client.maps.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.realtime.Incident.Severity;
import com.amazon.geo.client.maps.realtime.Incident.Type;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus.IncidentCriticality;
import com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus.IncidentType;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the incident state and the listener registrars, and uses native peers for the traffic
 * engine and the control panel for display decisions.
 */
public class TrafficServiceImpl extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter implements TrafficService {
    private static final String TAG = MapsLog.getTag(TrafficServiceImpl.class);

    /**
     * Obtained through Optional.from, so it can be null; EnableTrafficServiceTask checks for null
     * before using it.
     */
    private final SessionMetricsManager mSessionMetricsManager;

    // Preferences
    public static final String PREFERENCES = "TrafficServiceImpl_preferences";
    /**
     * Read only once, in the constructor, to choose the initial simulation mode.
     */
    private static final String PREF_TRAFFIC_SIMULATION_ENABLED = "trafficSimulationEnabled";

    /**
     * Both registrars are ThreadSafeRegistrar instances, so listeners can be added from any thread
     * while the background or main-thread loops iterate over them.
     */
    private final Registrar<IncidentListener> mIncidentListeners;
    private final Registrar<TrafficListener> mTrafficListeners;

    /**
     * Maps incident id to incident. In this class it is only read or written inside runnables
     * given to mExecutor, which keeps the plain HashMap off caller threads.
     */
    @ThreadRestricted("background")
    private final Map<Long, Incident> mIncidents;

    private final BackgroundExecutor mExecutor;

    /**
     * Receives queued tasks (simulation mode, enable/disable) and supplies the MapProjector used
     * to build incidents.
     */
    private final MapControlService mBridge;
    /**
     * Owns all display-state flags; its synchronized methods serialize the queries and updates
     * below.
     */
    private final TrafficServiceControlPanel mTrafficServiceControlPanel;

    /**
     * This and the following display methods forward to the control panel, so each one takes the
     * panel's lock.
     */
    @Override
    public boolean isTrafficDisplayed() {
        return mTrafficServiceControlPanel.isTrafficDisplayed();
    }

    @Override
    public boolean isUserRequestingTrafficDisplayed() {
        return mTrafficServiceControlPanel.isUserRequestingTrafficDisplayed();
    }

    @Override
    public boolean isUserAllowedToRequestTrafficDisplayed() {
        return mTrafficServiceControlPanel.isUserAllowedToRequestTrafficDisplayed();
    }

    @Override
    public boolean toggleUserRequestsTrafficDisplayed() {
        return mTrafficServiceControlPanel.toggleUserRequestsTrafficDisplayed();
    }

    @Override
    public void setDoesTilesetSupportTrafficDisplay(boolean doesTilesetSupportTrafficDisplay) {
        mTrafficServiceControlPanel.setDoesTilesetSupportTrafficDisplay(doesTilesetSupportTrafficDisplay);
    }

    @Override
    public void setIsAppCompatibleWithTrafficDisplay(boolean isAppCompatibleWithTrafficDisplay) {
        mTrafficServiceControlPanel.setIsAppCompatibleWithTrafficDisplay(isAppCompatibleWithTrafficDisplay);
    }

    @Override
    public void addTrafficListener(TrafficListener trafficListener) {
        mTrafficListeners.add(trafficListener);
    }

    @Override
    public void removeTrafficListener(TrafficListener trafficListener) {
        mTrafficListeners.remove(trafficListener);
    }

    /**
     * Order matters here. mBridge, mTrafficListeners and mSessionMetricsManager must be assigned
     * before the panel is built, because the panel's constructor runs the decision engine, which
     * calls enableTrafficService and notifyTrafficListeners on this object.
     */
    public TrafficServiceImpl(MapControlService bridge, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mBridge = bridge;
        mIncidentListeners = new ThreadSafeRegistrar<IncidentListener>();
        mTrafficListeners = new ThreadSafeRegistrar<TrafficListener>();
        mIncidents = new HashMap<Long, Incident>();
        // Required.from is used for the executor because every incident callback depends on it;
        // the metrics manager below is optional.
        mExecutor = Required.from(context, BackgroundExecutor.class);
        mSessionMetricsManager = Optional.from(context, SessionMetricsManager.class);
        boolean isSimulationEnabled = preferences.getBoolean(PREF_TRAFFIC_SIMULATION_ENABLED, false);
        // Queues the saved simulation mode on the bridge before any enable task that the panel
        // constructor may queue.
        mBridge.queueTask(new EnableTrafficSimulationModeTask(isSimulationEnabled));

        // Building the panel immediately computes the first display state and may queue an
        // EnableTrafficServiceTask.
        mTrafficServiceControlPanel = new TrafficServiceControlPanel(
                Required.from(context, MapsResources.class),
                preferences, this);
    }

    /**
     * Package-private native switch; in this class it is called only from
     * EnableTrafficServiceTask.run.
     */
    native void enableTrafficPeer(boolean enable);

    private native void setSimulationModeActivePeer(boolean active);
    private native void forceTrafficUpdatePeer();
    private native void setTrafficFlowDataTimeoutPeer(int seconds);
    private native void setTrafficSimulationParametersPeer(
            int modeValue, int time);
    private native void setSelectedRclPeer(String selectedRcl);

    /**
     * Passes both values unchanged to the native peer; no range checks are made on the Java side.
     */
    @Override
    public void setTrafficSimulationParameters(
            int modeValue, int time) {
        setTrafficSimulationParametersPeer(modeValue,
                time);
    }

    /**
     * Implements the TrafficService interface
     */
    @Override
    public void forceTrafficUpdate() {
        forceTrafficUpdatePeer();
    }

    @Override
    public void setTrafficFlowDataTimeout(int trafficFlowDataTimeoutSeconds) {
        setTrafficFlowDataTimeoutPeer(trafficFlowDataTimeoutSeconds);
    }

    @Override
    public void setSelectedRcl(String selectedRcl) {
        setSelectedRclPeer(selectedRcl);
    }

    /**
     * Called from native code with length-prefixed IncidentStatus messages. Parsing happens on the
     * executor, not on the calling thread. Putting by id means a repeated id replaces the stored
     * incident, and listeners receive only this batch, not the whole map.
     */
    @NativeAccess
    private void addIncidents(final byte[] incidentsProtobuf) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Collection<Incident> newIncidents = parseIncidentsProtobuf(incidentsProtobuf);
                Iterator<Incident> iterator = newIncidents.iterator();
                while (iterator.hasNext()) {
                    Incident i = iterator.next();
                    mIncidents.put(i.id, i);
                }
                Iterator<IncidentListener> listenerIterator = mIncidentListeners.iterator();
                while (listenerIterator.hasNext()) {
                    IncidentListener l = listenerIterator.next();
                    l.onAddIncidents(TrafficServiceImpl.this, newIncidents);
                }
            }
        });
    }

    /**
     * Expects back-to-back records, each a 4-byte little-endian length followed by that many bytes
     * of a serialized IncidentStatus. Example: bytes 05 00 00 00 then five message bytes give len
     * 5; the message is parsed from offset 4 with length 5, and position moves to 9, where the
     * loop ends if nothing remains. Records whose type or criticality is unmapped are dropped.
     * Only InvalidProtocolBufferException is caught; a length prefix cut short raises
     * BufferUnderflowException from getInt instead.
     */
    private Collection<Incident> parseIncidentsProtobuf(byte[] incidentsProtobuf) {
        // Won't be null.
        Collection<Incident> incidents = new ArrayList<>();
        ByteBuffer buf = ByteBuffer.wrap(incidentsProtobuf);
        // The length prefix is little-endian, while ByteBuffer defaults to big-endian.
        buf.order(ByteOrder.LITTLE_ENDIAN);

        try {
            while (buf.hasRemaining()) {
                // getInt advances the position by four bytes, so buf.position() now points at the
                // start of the message.
                int len = buf.getInt();
                TrafficUpdate.IncidentStatus status = TrafficUpdate.IncidentStatus.newBuilder()
                        .mergeFrom(incidentsProtobuf, buf.position(), len).build();
                Incident incident = IncidentTransformer.createIncident(mBridge.getProjector(), status);
                if (incident != null) {
                    incidents.add(incident);
                }
                // mergeFrom reads from the array, not from the buffer, so the buffer must be moved
                // past the message by hand or the next getInt would read message bytes.
                buf.position(buf.position() + len);
            }
        } catch (InvalidProtocolBufferException e) {
            MapsLog.error(TAG, "Error adding incidents", e);
            // Drops the records parsed before the error, so a bad batch adds nothing rather than
            // part of itself.
            incidents.clear();
        }
        return Collections.unmodifiableCollection(incidents);
    }

    /**
     * Ids missing from the map are ignored by remove, but listeners still receive the full id
     * array exactly as native code sent it.
     */
    @NativeAccess
    private void removeIncidents(final long[] incidentIds) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (long id : incidentIds) {
                    mIncidents.remove(id);
                }
                Iterator<IncidentListener> iterator = mIncidentListeners.iterator();
                while (iterator.hasNext()) {
                    IncidentListener l = iterator.next();
                    l.onRemoveIncidents(TrafficServiceImpl.this, incidentIds);
                }
            }
        });
    }

    /**
     * Empties the map and tells each listener to drop every incident it holds.
     */
    @NativeAccess
    private void clearIncidents() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mIncidents.clear();
                Iterator<IncidentListener> iterator = mIncidentListeners.iterator();
                while (iterator.hasNext()) {
                    IncidentListener l = iterator.next();
                    l.onClearIncidents(TrafficServiceImpl.this);
                }
            }
        });
    }

    /**
     * Cross-checks the ids native code holds against the map in both directions. The checks only
     * fail when Java assertions are enabled; otherwise the method just logs each id. Listeners are
     * notified either way. The nested loop costs native count times map size comparisons.
     */
    @NativeAccess
    private void verifyIncidents(final long[] incidentIds) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (long id : incidentIds) {
                    MapsLog.debugf(TAG, "native has incident id %d", id);
                    assert mIncidents.containsKey(id) : String.format("Java is missing incident %d",
                            id);
                }

                for (Long javaId : mIncidents.keySet()) {
                    MapsLog.debugf(TAG, "java has incident id %d", javaId);
                    boolean found = false;
                    for (long nativeId : incidentIds) {
                        // javaId is a Long, and comparing it to the primitive nativeId unboxes it,
                        // so values are compared rather than references.
                        if (javaId == nativeId) {
                            found = true;
                            break;
                        }
                    }
                    assert found : String.format("Java has extra incident %d", javaId);

                }
                Iterator<IncidentListener> iterator = mIncidentListeners.iterator();
                while (iterator.hasNext()) {
                    IncidentListener l = iterator.next();
                    l.onVerifyIncidents(TrafficServiceImpl.this, incidentIds);
                }
            }
        });
    }

    /**
     * After registering, replays the current incidents to the new listener on the executor, so it
     * does not wait for the next native update. The collection passed is a read-only view over the
     * live map values, not a snapshot.
     */
    @Override
    public void addIncidentListener(final IncidentListener incidentListener) {
        mIncidentListeners.add(incidentListener);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                incidentListener.onAddIncidents(TrafficServiceImpl.this,
                        Collections.unmodifiableCollection(mIncidents.values()));
            }
        });
    }

    /**
     * After unregistering, sends one onClearIncidents so the removed listener can drop the
     * incidents it was shown.
     */
    @Override
    public void removeIncidentListener(final IncidentListener incidentListener) {
        mIncidentListeners.remove(incidentListener);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                incidentListener.onClearIncidents(TrafficServiceImpl.this);
            }
        });
    }

    /**
     * Converts wire enums to Incident enums through fixed EnumMaps; any wire value without an
     * entry makes createIncident return null.
     */
    private static class IncidentTransformer {
        private static final EnumMap<TrafficUpdate.IncidentStatus.IncidentType, Type> sTypeMap;
        private static final EnumMap<TrafficUpdate.IncidentStatus.IncidentCriticality, Severity> sSevMap;

        static {
            sTypeMap = new EnumMap<IncidentType, Incident.Type>(IncidentType.class);
            sTypeMap.put(IncidentType.ACCIDENT, Incident.Type.ACCIDENT);
            sTypeMap.put(IncidentType.DISABLED_VEHICLE, Incident.Type.DISABLED_VEHICLE);
            sTypeMap.put(IncidentType.ROAD_HAZARD, Incident.Type.ROAD_HAZARD);
            sTypeMap.put(IncidentType.SCHED_CONSTR, Incident.Type.SCHED_CONSTR);
            sTypeMap.put(IncidentType.UNSCHED_CONSTR, Incident.Type.UNSCHED_CONSTR);
            sTypeMap.put(IncidentType.PLANNED_EVENT, Incident.Type.PLANNED_EVENT);
            sTypeMap.put(IncidentType.ALERT_NEWS, Incident.Type.ALERT_NEWS);
            sTypeMap.put(IncidentType.OTHER_NEWS, Incident.Type.OTHER_NEWS);
            sTypeMap.put(IncidentType.MASS_TRANSIT, Incident.Type.MASS_TRANSIT);
            sTypeMap.put(IncidentType.WEATHER, Incident.Type.WEATHER);
            sTypeMap.put(IncidentType.MISCELLANEOUS, Incident.Type.MISCELLANEOUS);
            sTypeMap.put(IncidentType.CONGESTION, Incident.Type.CONGESTION);

            sSevMap = new EnumMap<IncidentCriticality, Incident.Severity>(IncidentCriticality.class);
            sSevMap.put(IncidentCriticality.CRITICAL, Incident.Severity.CRITICAL);
            sSevMap.put(IncidentCriticality.MAJOR, Incident.Severity.MAJOR);
            sSevMap.put(IncidentCriticality.MINOR, Incident.Severity.MINOR);
            sSevMap.put(IncidentCriticality.LOW_IMPACT, Incident.Severity.LOW_IMPACT);
        }

        /**
         * Prefers the long description and falls back to the short one. Start and end are set only
         * when the message carries them. Returns null when either the type or the criticality has
         * no mapping; parseIncidentsProtobuf skips those nulls.
         */
        public static Incident createIncident(MapProjector projector, IncidentStatus status) {
            Incident.Builder builder = new Incident.Builder(projector);
            builder.setId(status.getItemId())
                    .setLocation(status.getLat(), status.getLng())
                    .setDescription(status.hasLongDesc() ? status.getLongDesc()
                            : status.getShortDesc())
                    .setMinDepth(status.getMinDepthLevel());
            Type type = sTypeMap.get(status.getType());

            Incident incident;
            if (type == null) {
                incident = null;
            } else {
                builder.setType(type);
                Severity sev = sSevMap.get(status.getCriticality());
                if (sev == null) {
                    incident = null;
                } else {
                    builder.setSeverity(sev);
                    if (status.hasStartMinutesEpoch()) {
                        builder.setStart(status.getStartMinutesEpoch());
                    }
                    if (status.hasEndMinutesEpoch()) {
                        builder.setEnd(status.getEndMinutesEpoch());
                    }
                    incident = builder.build();
                }
            }
            return incident;
        }
    }

    /**
     * Called only from the decision engine, and only when the computed display state flips; the
     * actual switch runs later, when the bridge processes its queue.
     */
    private void enableTrafficService(boolean enable) {
        mBridge.queueTask(new EnableTrafficServiceTask(enable));
    }

    /**
     * Always posts to the main looper, so traffic listeners run on the main thread no matter which
     * thread changed the state.
     */
    private void notifyTrafficListeners() {
        final TrafficService impl = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TrafficListener tl : mTrafficListeners) {
                    tl.onStateChange(impl);
                }
            }
        });
    }

    /**
     * All mutable flags are read and written under this object's lock, through synchronized
     * methods, including runDecisionEngine.
     */
    private static class TrafficServiceControlPanel {
        private static final String PREF_TRAFFIC_SERVICE_ENABLED = "trafficServiceEnabled";

        /**
         * The knob flags come from resources and are fixed after construction; the tileset and
         * app-mode flags change through the setters.
         */
        private final boolean mIsTrafficDisplayAllowedByKnob;
        private final boolean mIsTrafficDisplayAutoStartRequestedByKnob;
        private final boolean mIsTrafficDisplayAutoStartRequestedByPrefs;
        private boolean mIsTrafficDisplayCompatibleWithAppMode;
        private boolean mIsTrafficDisplayAllowedByTileset;

        private boolean mIsUserRequestingTrafficDisplay;
        private boolean mIsTrafficDisplayOn;
        private SharedPreferences mPreferences;

        private final TrafficServiceImpl mTrafficServiceImpl;
        /**
         * Makes the first engine run seed the user request from preferences and resources; later
         * runs keep the user's own choice.
         */
        private boolean decisionEngineFirstRun = true;

        public TrafficServiceControlPanel(MapsResources resources, SharedPreferences preferences, TrafficServiceImpl trafficServiceImpl) {
            mPreferences = preferences;
            mTrafficServiceImpl = trafficServiceImpl;

            //Controlled from outside the class through exposed APIs
            mIsTrafficDisplayCompatibleWithAppMode = true; //we asume the app is compatible until it makes the application call into us
            // Starting false keeps display off until setDoesTilesetSupportTrafficDisplay(true)
            // arrives, even if the user request is already true.
            mIsTrafficDisplayAllowedByTileset = false;

            //Controlled from inside the class through resources / preferences
            mIsTrafficDisplayAllowedByKnob = resources.getBoolean(R.string.traffic_mode_available);
            mIsTrafficDisplayAutoStartRequestedByKnob = resources.getBoolean(R.string.traffic_start_enabled);
            // Defaults to false when the key has never been saved.
            mIsTrafficDisplayAutoStartRequestedByPrefs = mPreferences.getBoolean(PREF_TRAFFIC_SERVICE_ENABLED, false);

            // Kick off the decision engine
            runDecisionEngine();
        }

        @ThreadSafe
        private synchronized boolean isTrafficDisplayed() {
            return mIsTrafficDisplayOn;
        }

        @ThreadSafe
        private synchronized boolean isUserRequestingTrafficDisplayed() {
            return mIsUserRequestingTrafficDisplay;
        }

        @ThreadSafe
        private synchronized boolean isUserAllowedToRequestTrafficDisplayed() {
            return mIsTrafficDisplayAllowedByKnob && mIsTrafficDisplayAllowedByTileset;
        }

        @ThreadSafe
        private synchronized void setDoesTilesetSupportTrafficDisplay(boolean doesTilesetSupportTrafficDisplay) {
            MapsLog.info(TAG, "Setting mIsTrafficDisplayAllowedByTileset to: " + doesTilesetSupportTrafficDisplay);
            mIsTrafficDisplayAllowedByTileset = doesTilesetSupportTrafficDisplay;

            runDecisionEngine();
        }

        @ThreadSafe
        private synchronized void setIsAppCompatibleWithTrafficDisplay(boolean isAppCompatibleWithTrafficDisplay) {
            MapsLog.info(TAG, "Setting app compatibility to: " + isAppCompatibleWithTrafficDisplay);
            mIsTrafficDisplayCompatibleWithAppMode = isAppCompatibleWithTrafficDisplay;

            runDecisionEngine();
        }

        @ThreadSafe
        private synchronized boolean toggleUserRequestsTrafficDisplayed() {
            MapsLog.info(TAG, "Toggling UserRequestsTrafficDisplay from " + mIsUserRequestingTrafficDisplay + " to " + !mIsUserRequestingTrafficDisplay);
            // Flips the request, recomputes the state and returns the new request value, not
            // whether display is now on.
            mIsUserRequestingTrafficDisplay = !mIsUserRequestingTrafficDisplay;

            runDecisionEngine();
            return mIsUserRequestingTrafficDisplay;
        }

        @ThreadSafe
        private synchronized void runDecisionEngine() {

            if ((decisionEngineFirstRun) == true) {
                decisionEngineFirstRun = false;
                // Either source alone is enough to start with the request on.
                mIsUserRequestingTrafficDisplay = mIsTrafficDisplayAutoStartRequestedByPrefs || mIsTrafficDisplayAutoStartRequestedByKnob;
                MapsLog.info(TAG, "runDecisionEngine firstRun, setting mIsUserRequestTrafficDisplay to " + mIsUserRequestingTrafficDisplay
                        + " because mIsTrafficDisplayAutoStartRequestedByPrefs " + mIsTrafficDisplayAutoStartRequestedByPrefs
                        + " and mIsTrafficDisplayAutoStartRequestedByKnob " + mIsTrafficDisplayAutoStartRequestedByKnob);
            }

            // The default is the negation of the current value, so a missing key always counts as
            // different and gets written. Example: key absent and request true gives a default of
            // false, the values differ, and true is saved.
            if (mIsUserRequestingTrafficDisplay != mPreferences.getBoolean(PREF_TRAFFIC_SERVICE_ENABLED, !mIsUserRequestingTrafficDisplay)) {
                MapsLog.info(TAG, "runDecisionEngine saving mIsUserRequestingTrafficDisplay " + mIsUserRequestingTrafficDisplay + " to shared preferences");
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(PREF_TRAFFIC_SERVICE_ENABLED, mIsUserRequestingTrafficDisplay);
                // apply writes asynchronously, so the lock is not held for disk I/O.
                editor.apply();
            }

            // Display is on only when all four conditions hold; any single false keeps it off.
            boolean newIsTrafficDisplayOn = mIsUserRequestingTrafficDisplay;
            newIsTrafficDisplayOn = newIsTrafficDisplayOn && mIsTrafficDisplayAllowedByKnob;
            newIsTrafficDisplayOn = newIsTrafficDisplayOn && mIsTrafficDisplayAllowedByTileset;
            newIsTrafficDisplayOn = newIsTrafficDisplayOn && mIsTrafficDisplayCompatibleWithAppMode;
            MapsLog.info(TAG, "runDecisionEngine newIsTrafficDisplayOn set to " + newIsTrafficDisplayOn + " because mIsUserRequestingTrafficDisplay " + mIsUserRequestingTrafficDisplay
                    + " and mIsTrafficDisplayAllowedByKnob " + mIsTrafficDisplayAllowedByKnob
                    + " and mIsTrafficDisplayAllowedByTileset " + mIsTrafficDisplayAllowedByTileset
                    + " and mIsTrafficDisplayCompatibleWithAppMode " + mIsTrafficDisplayCompatibleWithAppMode);

            // The native peer and metrics session change only on a real transition, so repeated
            // runs with the same result queue no tasks.
            if (newIsTrafficDisplayOn != mIsTrafficDisplayOn) {
                MapsLog.info(TAG, "runDecisionEngine newIsTrafficDisplayOn " + newIsTrafficDisplayOn + " different than mIsTrafficDisplayOn " + mIsTrafficDisplayOn
                        + ((newIsTrafficDisplayOn) ? " enabling " : " disabling ") + " traffic");
                mIsTrafficDisplayOn = newIsTrafficDisplayOn;
                mTrafficServiceImpl.enableTrafficService(mIsTrafficDisplayOn);
            }
            // Listeners are notified on every run, even when the state did not change.
            mTrafficServiceImpl.notifyTrafficListeners();
        }
    }

    /**
     * Queued on mBridge. It switches the metrics session first, when a manager exists, then the
     * native peer.
     */
    private class EnableTrafficServiceTask implements Runnable {
        private final boolean mEnable;

        public EnableTrafficServiceTask(boolean enable) {
            this.mEnable = enable;
        }

        @Override
        public void run() {
            if (mSessionMetricsManager != null) {
                if (mEnable) {
                    mSessionMetricsManager.startTrafficSession();
                } else {
                    mSessionMetricsManager.stopTrafficSession();
                }
            }
            enableTrafficPeer(mEnable);
        }
    }

    /**
     * Queued once from the constructor with the saved simulation flag; it passes that flag
     * straight to the native peer.
     */
    private class EnableTrafficSimulationModeTask implements Runnable {
        private final boolean mEnable;

        public EnableTrafficSimulationModeTask(boolean enable) {
            this.mEnable = enable;
        }

        @Override
        public void run() {
            setSimulationModeActivePeer(mEnable);
        }
    }
}
