/*
 * Draws sets of map pins as 3D model overlays, one list of overlays per pin-set tag, and swaps a
 * chosen pin for a larger "selected pin" model that is shared per asset name. Windsock flag labels
 * hang off pin overlays; whether they show depends on flag behaviour being enabled, the optional
 * UI being visible, and a config switch that keeps flags always showing. Taps arrive on the
 * renderer thread through the delegate added in initialize(), and notifyPinTapped posts them to
 * the activity handler, which calls the listener registered for the pin set. onActivityCreate must
 * run before setPins or removePins, because adding and removing sets use mOptionalUIUtil. setPins
 * must come before selectPin, which needs mCurrentPinList and mCurrentPinListTag.
 */
package com.amazon.geo.client.renderer.interactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.OptionalUIComponentUtil;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayTransform;
import com.amazon.geo.client.renderer.labeling.Label;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegateBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Handles rendering of an arbitrary list of pins
 */
public class PinOverlayViewImpl extends ActivityComponentInner implements PinOverlayView {

    /**
     * Base label priority for flags; each flag adds its position-based priority on top.
     */
    private static final int FLAG_PRIORITY = 22001;
    /**
     * Constant used for no pin selected.
     */
    private static final int NO_PIN_SELECTED_INDEX = -1;
    private static final String TAG = MapsLog.getTag(PinOverlayViewImpl.class);
    /**
     * Every overlay tag made here starts with this prefix, and the tap delegate uses startsWith on
     * it to recognise pins.
     */
    private static String PIN_MODEL_PREFIX = "PIN";
    /**
     * This tag also starts with PIN_MODEL_PREFIX, so the delegate picks selected-pin models too;
     * notifyPinTapped tests for this exact tag before anything else.
     */
    private static String SELECTED_PIN_OVERLAY_NAME = PIN_MODEL_PREFIX + "selected_pin_overlay";
    @ThreadRestricted("UI")
    private ModelOverlay mSelectedPinOverlay;
    @ThreadRestricted("UI")
    private Map<String, ModelOverlay> mSelectedPinOverlays = new HashMap<String, ModelOverlay>();
    /**
     * Map from pinset name to the OverlayLayer assets
     */
    private final Map<String, List<Overlay>> mPinOverlayMap = new HashMap<String, List<Overlay>>();
    private final Context mContext;
    private final MapControl mMapControl;
    /**
     * Tap listeners keyed by pin-set tag; a null value is tolerated because every lookup checks
     * for null.
     */
    private Map<String, OnPinTapListener> mOnPinTapListenerMap;
    /**
     * Index into the set named by mSelectedPinTag, or NO_PIN_SELECTED_INDEX. It can point at a set
     * other than the current one until setPins or selectPin resets it.
     */
    private int mSelectedPinIndex;
    private volatile String mSelectedPinTag;
    /**
     * Read from the renderer thread by getPinIndexOfFlag while the UI thread replaces it.
     */
    private volatile List<? extends Pinnable> mCurrentPinList;
    private volatile String mCurrentPinListTag;
    private OptionalUIComponentUtil mOptionalUIUtil;
    /**
     * Together with the next two flags, this decides flag visibility; see getFlagsVisible.
     */
    boolean mOptionalUIVisible = false;
    boolean mSearchFlagsAlwaysShowing;
    boolean mFlagBehaviorEnabled;
    /**
     * Horizontal padding given to each windsock label; it is -20 only for the label-in style.
     */
    private float mDefaultFlagPaddingX = 0;
    /**
     * Choose between two styles of FLAG being label-out or label-in.
     */
    private enum FlagType {
        FLAG_LABEL_IN,
        FLAG_LABEL_OUT
    };
    private final Bitmap mDefaultFlagCap;

    private final Bitmap mDefaultFlagStem;

    /**
     * A selected-pin overlay is hidden by moving it here with ZERO_SCALE_VECTOR.
     */
    private static final double[] OFFSCREEN_PIN_POSITION = new double[] { 0.0,
            -1000000 };
    /**
     * Scale restored to a pin when it stops being selected.
     */
    private static final float[] NORMAL_SCALE_VECTOR = new float[] { 10f, 10f, 10f };
    /**
     * The selected-pin animation grows from this scale to NORMAL_SCALE_VECTOR.
     */
    private static final float[] SELECTED_PIN_START_SCALE = new float[] { 3f, 3f, 3f };

    private static final float[] ZERO_SCALE_VECTOR = new float[] { 0f, 0f, 0f };

    public PinOverlayViewImpl(ActivityComponent outerComponent, MapControl mapControl) {
        // The activity context goes to the component base class, while mContext holds the
        // application context that is used for overlay resources.
        super(outerComponent.getActivityContext());

        mContext = mapControl.getApplicationContext();
        mMapControl = mapControl;
        mSelectedPinIndex = NO_PIN_SELECTED_INDEX;
        mOnPinTapListenerMap = new HashMap<String, OnPinTapListener>();

        final MapsResources mapRes = Required.from(
                mapControl.getActivityContext(), MapsResources.class);
        mSearchFlagsAlwaysShowing = mapRes.getBoolean(R.string.search_flags_always_showing);
        // Always-showing flags force flag behaviour and optional UI visibility on, so the later
        // show and hide calls start from an enabled state.
        if (mSearchFlagsAlwaysShowing) {
            mFlagBehaviorEnabled = true;
            mOptionalUIVisible = true;
        }
        // The config string must exactly match one enum constant name, or valueOf throws
        // IllegalArgumentException and construction fails.
        FlagType flagType = Enum.valueOf(FlagType.class, mapRes.getString(R.string.search_flag_type));
        mDefaultFlagCap = BitmapFactory.decodeResource(mapRes.getResources(),R.drawable.search_flag_cap);

        // Each flag style has its own stem bitmap, and only the label-in style shifts the label
        // left by 20.
        if(flagType.equals(FlagType.FLAG_LABEL_IN)){
            mDefaultFlagStem = BitmapFactory.decodeResource(mapRes.getResources(),R.drawable.search_flag_stem);
            mDefaultFlagPaddingX = -20f;
        }
        else{
            mDefaultFlagStem = BitmapFactory.decodeResource(mapRes.getResources(),R.drawable.search_flag_stem_3);
        }
    }

    public void initialize() {
        // Without this registration no pin or flag tap ever reaches notifyPinTapped.
        mMapControl.addTapDelegate(new PinOverlayTapDelegate(), MapControl.TapDelegateLayer.MAP);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // addPinOverlay and removePinOverlay dereference this, so any pin call before activity
        // creation throws a NullPointerException.
        mOptionalUIUtil = new OptionalUIComponentUtil(getActivityContext());
    }

    @Override
    @ThreadRestricted("UI")
    public void removePins() {
        // The keys are copied first because removePinOverlay removes entries from mPinOverlayMap,
        // and removing while iterating keySet() directly would throw
        // ConcurrentModificationException.
        String[] pinkeySet = mPinOverlayMap.keySet()
                .toArray(new String[mPinOverlayMap.size()]);

        for (String pinSetType : pinkeySet) {
            removePinOverlay(pinSetType);
        }

        // This runs before the list is cleared, since setAllFlagsVisible does nothing once
        // mCurrentPinList is null.
        setAllFlagsVisible(false);

        mCurrentPinList = null;
        mCurrentPinListTag = null;
    }

    @Override
    public void notifyPinTapped(final Model pinModel) {
        // Taps come in on the renderer thread; posting moves listener calls onto the activity
        // handler's thread, and the fields are read when the runnable runs.
        ActivityComponentHandler.from(mMapControl.getActivityContext()).post(new Runnable() {
            @Override
            public void run() {
                // A tap on the selected-pin model reports mSelectedPinIndex to the current set's
                // listener through onPinTapped.
                if (SELECTED_PIN_OVERLAY_NAME.equals(pinModel.tag)) {
                    OnPinTapListener listener = mOnPinTapListenerMap.get(mCurrentPinListTag);
                    if (listener != null) {
                        listener.onPinTapped(mSelectedPinIndex);
                    }
                } else {
                    // A tap on a flag label is matched back to its pin's index and reported
                    // through onFlagTapped.
                    int index = getPinIndexOfFlag(pinModel);
                    if (index != NO_PIN_SELECTED_INDEX) {
                        OnPinTapListener pinTapListener = mOnPinTapListenerMap.get(mCurrentPinListTag);
                        if (pinTapListener != null) {
                            pinTapListener.onFlagTapped(index);
                        }
                    } else {
                        // Any other model is a plain pin, and its set and index come from its tag;
                        // for example "PIN_search_3" calls the "search" listener with index 3.
                        PinNameType pinNameType = parseFromModelName(pinModel.tag);
                        if (pinNameType != null) {
                            OnPinTapListener pinTapListener = mOnPinTapListenerMap.get(pinNameType.mPinSetName);
                            if (pinTapListener != null) {
                                pinTapListener.onPinTapped(pinNameType.mPinIndex);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void selectPin(int index) {

        // Nothing happens if no list is set or the index is already selected; an index outside the
        // list is also silently ignored.
        if (mCurrentPinList != null && mSelectedPinIndex != index) {
            MapsLog.debug(MapsLog.getTag(PinOverlayView.class), true,
                    "Pin overlay view select pin called.");
            if (index >= 0 && index < mCurrentPinList.size()) {
                Pinnable oldPin = null;
                Pinnable newPin = null;
                final int oldIndex = mSelectedPinIndex;
                // The previous pin is looked up in the set it was selected in, not necessarily the
                // current one, and gets its normal scale back.
                Overlay oldPinOverlay = getPin(mSelectedPinTag, oldIndex);
                if (oldPinOverlay != null) {
                    oldPinOverlay.setScaleAndRotation(NORMAL_SCALE_VECTOR, 0);
                    oldPin =  mCurrentPinList.get(mSelectedPinIndex);
                }
                mSelectedPinIndex = index;
                mSelectedPinTag = mCurrentPinListTag;
                displaySelectedPin(index);
                Overlay pinOverlay = getPin(mCurrentPinListTag, index);

                if (pinOverlay != null) {
                    // The plain pin is shrunk to zero so that only the animated selected-pin model
                    // shows at that spot.
                    pinOverlay.setScale(ZERO_SCALE_VECTOR);
                    newPin = mCurrentPinList.get(index);
                }

                // Order matters: mSelectedPinIndex already holds the new index, so the old pin
                // passes the "not selected" test and gets its flag back, while the new pin's flag
                // is removed.
                checkAndSetFlag(oldPin, oldIndex, true);
                checkAndSetFlag(newPin, index, false);
            }
        }
    }

    /**
     * Builds a windsock label from the shared stem and cap bitmaps and the pin's own banner, and
     * attaches it to the pin's overlay. Pins without a banner or without an overlay get no flag.
     */
    private void createFlagLabel(int index) {

        final Pinnable pin = mCurrentPinList.get(index);
        final Bitmap pinBanner = pin.getFlagBanner();
        if (pinBanner != null) {
            Overlay overlay = getPin(mCurrentPinListTag, index);
            if (overlay != null) {
                // Earlier pins get higher priority; with 5 pins, index 0 gets 22006 and index 4
                // gets 22002.
                int priority = mCurrentPinList.size() - index;
                overlay.setAssociatedLabel(LabelLayer.addWindsockLabel(
                                pin.getPosition(),
                                mDefaultFlagStem,
                                mDefaultFlagStem.getWidth(),
                                mDefaultFlagStem.getHeight(),
                                pinBanner,
                                pinBanner.getWidth(), pinBanner.getHeight(),
                                mDefaultFlagCap,
                                mDefaultFlagCap.getWidth(),pinBanner.getHeight(),
                                false,
                                mDefaultFlagPaddingX,
                                0,
                                FLAG_PRIORITY + priority,
                                0, 0,
                                262143,
                                mMapControl.getResources().getInteger(
                                        R.integer.flag_label_render_order)));

                MapsLog.verbose(TAG, "Added flag for pin.");
            }
        }
    }

    @Override
    public void setAllFlagsVisible(boolean visible) {
        // This is a no-op while flag behaviour is disabled or no list is set, so callers may call
        // it at any time.
        if (mFlagBehaviorEnabled && mCurrentPinList != null) {
            for (int i = 0, c = mCurrentPinList.size(); i < c; ++i) {
                checkAndSetFlag(mCurrentPinList.get(i), i, visible);
            }
        }
    }

    /**
     * A flag is created when (setVisible and the optional UI is visible) or flags are always
     * showing, and the pin is not selected. Otherwise a hide request removes the label, unless
     * flags are always showing and the pin is not the selected one. For example, with
     * always-showing flags, hiding an unselected pin takes the create branch. A null pin, from
     * callers that found no overlay, is skipped.
     */
    private void checkAndSetFlag(Pinnable pin, int index, boolean setVisible) {
        if (mFlagBehaviorEnabled && pin != null) {
            Overlay pinOverlay = getPin(mCurrentPinListTag, index);
            if (((setVisible && mOptionalUIVisible) || mSearchFlagsAlwaysShowing) && mSelectedPinIndex != index) {
                createFlagLabel(index);
            } else if (!setVisible && pinOverlay != null && (!mSearchFlagsAlwaysShowing || (mSearchFlagsAlwaysShowing && mSelectedPinIndex == index))) {
                pinOverlay.removeAssociatedLabel(false);
            }
        }
    }

    @Override
    @ThreadRestricted("UI")
    public void setPins(List<? extends Pinnable> pinList, SearchType searchType, float pinScale, boolean enablePicking,
            String tag, boolean shouldRenderPins) {
        // The old selection is undone before anything else, because the index may refer to a set
        // that is about to be replaced.
        Overlay oldpin = getPin(mSelectedPinTag, mSelectedPinIndex);
        if (oldpin != null) {
            oldpin.setScaleAndRotation(NORMAL_SCALE_VECTOR,0);
        }
        mSelectedPinIndex = -1;

        // When rendering is skipped, existing overlays stay in place, but the list and tag are
        // still replaced below, so getPin looks up whatever overlays are already stored for the
        // new tag.
        if (shouldRenderPins) {
            removePinOverlay(tag);

            String selectedPinAssetName = searchType.getSelectedPinAssetName();

            // The model starts at zero scale and carries SELECTED_PIN_OVERLAY_NAME, so it stays
            // invisible until displaySelectedPin animates it, and taps on it are recognised.
            if (mSelectedPinOverlays.get(selectedPinAssetName) == null) {
                ModelOverlay overlay = new ModelOverlay(selectedPinAssetName,
                        Overlay.OverlayProjection.PIN, mContext);
                overlay.setTag(SELECTED_PIN_OVERLAY_NAME);
                overlay.setRenderOrder(mContext.getResources().getInteger(
                        R.integer.selected_pin_render_order));
                overlay.setScreenBoundsHalfSize(
                        mContext.getResources().getInteger(R.integer.selected_pin_bounds_half_size));
                overlay.setScale(ZERO_SCALE_VECTOR);
                mSelectedPinOverlays.put(selectedPinAssetName, overlay);

                mMapControl.getOverlayLayer().addOverlay(overlay);
            }

            addPinOverlay(pinList, searchType.getPinAssetName(), pinScale, tag);

        }

        mCurrentPinList = pinList;

        // Each pin can report a changed banner; indexOf finds it in whichever list is current at
        // that moment, and pins no longer in that list are ignored.
        for (Pinnable pin : pinList) {
            pin.setPinListener(new Pinnable.PinListener() {
                @Override
                public void notifyFlagUpdated(Pinnable pin) {
                    if (mCurrentPinList != null) {
                        final int index = mCurrentPinList.indexOf(pin);

                        if (index >= 0) {
                            checkAndSetFlag(pin, index, true);
                        }
                    }
                }
            });
        }

        mCurrentPinListTag = tag;

    }

    @Override
    public List<? extends Pinnable> getCurrentPinList() {
        return mCurrentPinList;
    }

    @Override
    public int getCurrentSelectedPinIndex() {
        return mSelectedPinIndex;
    }

    @Override
    public Vector3d getCurrentSelectedPin() {
        // Locals are used so that the bounds check and the get see the same list and index even if
        // the volatile fields change in between.
        List<? extends Pinnable> currentPinList = mCurrentPinList;
        int selectedIndex = mSelectedPinIndex;
        return (currentPinList != null && selectedIndex >= 0 && selectedIndex < currentPinList.size())
                ? currentPinList.get(selectedIndex).getPosition() : null;
    }

    /**
     * Returns null for an unknown tag, including null, or for an out-of-range index, so callers
     * may pass NO_PIN_SELECTED_INDEX directly.
     */
    private Overlay getPin(String tag, int index) {
        List<Overlay> overlays = mPinOverlayMap.get(tag);

        return (index > -1 && overlays != null && index < overlays.size()) ? overlays
                .get(index) : null;
    }

    @ThreadRestricted("UI")
    private void removePinOverlay(String tag) {
        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();

        // Removes every label and overlay of the set and drops its entry. An entry holding an
        // empty list stays in the map.
        List<Overlay> pinOverlayList = mPinOverlayMap.get(tag);
        if (pinOverlayList != null && pinOverlayList.size() > 0) {
            for (Overlay overlay : pinOverlayList) {
                overlay.removeAssociatedLabel(true);
                overlayLayer.removeOverlay(overlay);
            }
            mPinOverlayMap.remove(tag);
        }

        // Once no pin set remains, this view stops taking part in optional UI; addPinOverlay
        // registers it again.
        if (mPinOverlayMap.isEmpty()) {
            mOptionalUIUtil.unregisterOptionalUIComponenent(this);
        }

        // If the removed set holds the selection, the selected model is hidden and the selection
        // cleared, so no later call scales a removed overlay.
        if ((mSelectedPinTag == tag) && (mSelectedPinOverlay != null)) {
            MapsLog.debug(MapsLog.getTag(PinOverlayViewImpl.class), true,
                    "Removing selected pin overlay.");
            mSelectedPinOverlay.setTransforms(OFFSCREEN_PIN_POSITION, ZERO_SCALE_VECTOR, 0);
            mSelectedPinIndex = -1;
            mSelectedPinTag = null;
        }
    }

    @ThreadRestricted("UI")
    private void addPinOverlay(List<? extends Pinnable> pinList, String pinAssetModelName, float pinScale, String pinSetTag) {

        mMapControl.forceVisibilityRefresh();

        int count = pinList.size();
        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        Vector3d result;
        double[] translation = new double[3];
        float[] origScale = new float[] {0.0f, 0.0f, 0.0f};
        float[] scale = new float[] {pinScale, pinScale, pinScale};

        // An existing list is cleared and refilled; after setPins has removed the tag first, a new
        // list is normally created.
        List<Overlay> overlayList = mPinOverlayMap.get(pinSetTag);
        if (overlayList != null ) {
            overlayList.clear();
        } else {
            overlayList = new ArrayList<Overlay>();
        }
        final Random rand = new Random();
        for (int i = 0; i < count; i++) {

            result = pinList.get(i).getPosition();

            translation[0] = result.x;
            translation[1] = result.y;
            translation[2] = result.z;
            // The tag encodes the set and index for parseFromModelName; set "search" at index 2
            // gives "PIN_search_2".
            String pinModelName = genPinModelName(pinSetTag, i);
            ModelOverlay overlay = new ModelOverlay(pinAssetModelName,
                    Overlay.OverlayProjection.PERSPECTIVE, mContext);
            overlay.setRenderOrder(mContext.getResources().getInteger(
                    R.integer.unselected_pin_render_order));
            overlay.setTag(pinModelName);
            overlay.setTransforms(translation, scale, 0);
            overlayLayer.addOverlay(overlay);

            overlayList.add(overlay);

            // Each pin's chain starts at zero scale and ends at pinScale. The middle step's last
            // argument is drawn per pin from [0, 1), so pins differ only in that value.
            OverlayTransform t1 = new OverlayTransform(translation, origScale, 0, 0);
            OverlayTransform t2 = new OverlayTransform(translation, origScale, 0, rand.nextFloat());
            OverlayTransform t3 = new OverlayTransform(translation, scale, 0, 0.5f);
            overlay.setTransformChain(t1, t2, t3);

        }

        mPinOverlayMap.put(pinSetTag, overlayList);
        // This registers on every set added; removePinOverlay unregisters only after the last set
        // is gone.
        mOptionalUIUtil.registerOptionalUIComponenent(this);
    }

    @ThreadRestricted("UI")
    private void displaySelectedPin(int index) {
        List<? extends Pinnable> currentPinList = mCurrentPinList;
        if (currentPinList != null && currentPinList.size() > index) {
            // Look up the selected-pin overlay for this pin's asset, which was
            // created during setPins().
            Pinnable pinnable = currentPinList.get(index);

            double translation[] = pinnable.getPosition().toArray();
            String assetName = pinnable.getSearchType().getSelectedPinAssetName();
            for (ModelOverlay o : mSelectedPinOverlays.values()) {
                o.setTransforms(OFFSCREEN_PIN_POSITION, ZERO_SCALE_VECTOR, 0);
            }

            mSelectedPinOverlay = mSelectedPinOverlays.get(assetName);
            if (mSelectedPinOverlay != null) {

                OverlayTransform t1 = new OverlayTransform(translation, SELECTED_PIN_START_SCALE, 0, 0);
                OverlayTransform t2 = new OverlayTransform(translation, NORMAL_SCALE_VECTOR, 0, 0.2f);
                mSelectedPinOverlay.setTransformChain(t1, t2);
            }
        }
    }

    @Override
    public void setPinTapListener(OnPinTapListener listener, String tag) {
        // A later call with the same tag replaces the earlier listener.
        mOnPinTapListenerMap.put(tag, listener);
    }

    @ThreadRestricted("UI")
    @Override
    public void removePins(String tag) {
        removePinOverlay(tag);
    }

    @Override
    public void purgePinsWithTagPrefix(String tagPrefix) {
        // Labels are dropped only for a set stored under exactly tagPrefix, but overlays are
        // removed for every tag starting with "PIN_" plus the prefix. Prefix "search" also matches
        // "PIN_searchAll_0". mPinOverlayMap entries are kept.
        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        List<Overlay> overlayList = mPinOverlayMap.get(tagPrefix);
        if (overlayList != null ) {
            for(Overlay overlay : overlayList) {
                overlay.removeAssociatedLabel(true);
            }
        }
        overlayLayer.removeOverlaysWithTagPrefix(getPinModelPrefix(tagPrefix));
    }

    @Override
    public void purgeSelectedPin() {
        // Removes from the layer every overlay tagged with the selected-pin name.
        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        List<Overlay> overlayList = mPinOverlayMap.get(SELECTED_PIN_OVERLAY_NAME);
        if (overlayList != null ) {
            for(Overlay overlay : overlayList) {
                overlay.removeAssociatedLabel(true);
            }
        }
        overlayLayer.removeOverlaysWithTag(SELECTED_PIN_OVERLAY_NAME);
    }

    @Override
    @ThreadRestricted("UI")
    public void deselectPin() {
        Pinnable pin = null;
        // The pin is looked up in the set it was selected in; with no selection getPin returns
        // null and only the hiding below runs.
        Overlay pinOverlay = getPin(mSelectedPinTag, mSelectedPinIndex);
        if (pinOverlay != null) {
            pinOverlay.setScaleAndRotation(NORMAL_SCALE_VECTOR,0);
            pin =  mCurrentPinList.get(mSelectedPinIndex);
        }
        final int deselectedIndex = mSelectedPinIndex;
        // The index is cleared before checkAndSetFlag, so the deselected pin now counts as
        // unselected and can get its flag back.
        mSelectedPinIndex = -1;
        checkAndSetFlag(pin, deselectedIndex, true);
        if (mSelectedPinOverlay != null) {
            mSelectedPinOverlay.setTransforms(OFFSCREEN_PIN_POSITION, ZERO_SCALE_VECTOR, 0);
        }
    }

    /**
     * The set name and pin index that parseFromModelName reads back from an overlay tag.
     */
    private static class PinNameType {
        public int mPinIndex;
        public String mPinSetName;
    };

    /**
     * Splits the tag on underscores and reads parts 1 and 2; any RuntimeException, such as too few
     * parts or a non-numeric index, yields null. A set name holding "_" fails this way:
     * "PIN_my_set_2" gives index text "set" and returns null.
     */
    private static PinNameType parseFromModelName(String modelName) {
        PinNameType pinNameType = null;

        if (modelName != null) {
            try {
                final String[] parts = modelName.split("_");
                final String pinSetName = parts[1];
                final int pinIndex = Integer.valueOf(parts[2]);
                pinNameType = new PinNameType();
                pinNameType.mPinIndex = pinIndex;
                pinNameType.mPinSetName = pinSetName;
            } catch (RuntimeException ex) {
            }
        }

        return pinNameType;
    }

    /**
     * For prefix "search" this returns "PIN_search", which matches every pin tag of sets whose
     * names start with "search".
     */
    public static String getPinModelPrefix(String tagPrefix) {
        return new StringBuilder(PIN_MODEL_PREFIX)
            .append('_').append(tagPrefix).toString();
    }

    /**
     * Produces "PIN_<tag>_<index>"; parseFromModelName relies on this exact layout.
     */
    public static String genPinModelName(String tag, int index) {
        return new StringBuilder(PIN_MODEL_PREFIX)
                .append('_').append(tag)
                .append('_').append(index).toString();
    }

    // Searches this model's top Label and returns the set's pin index or -1 if not from search's pin list.
    protected int getPinIndexOfFlag(final Model model) {
        // The list is read once into a local because this method is called from the renderer
        // thread during picking.
        final List<? extends Pinnable> currentPinList = mCurrentPinList;
        if (currentPinList == null) {
            return NO_PIN_SELECTED_INDEX;
        }

        final Label label = model.getLabel();
        if (label == null) {
            return NO_PIN_SELECTED_INDEX;
        }

        // A portal id of 0 is treated as no label. Otherwise each pin overlay of the current set
        // is scanned for a label id that matches, so the cost grows with the list size.
        final long portal = label.getLabelPortalId();

        if (portal != 0L) {
            for (int i = 0; i < currentPinList.size(); i++) {
                Overlay overlay = getPin(mCurrentPinListTag, i);
                if ((overlay != null) && (overlay.getAssociatedLabel() == portal)) {
                    return i;
                }
            }
        }
        return NO_PIN_SELECTED_INDEX;
    }

    /**
     * Decides which tapped models belong to this view and hands them to notifyPinTapped.
     */
    private class PinOverlayTapDelegate extends TapDelegateBase {
        @Override
        public boolean shouldPickModel(Model model) {
            // Only models whose tag starts with the pin prefix and whose layerType is 59 count as
            // pins; flag labels are matched separately through getPinIndexOfFlag.
            boolean isPin = (model.tag != null)
                    && (model.layerType == 59)
                    && (model.tag.startsWith(PIN_MODEL_PREFIX));

            // includes both pins and attached flags
            return isPin || (getPinIndexOfFlag(model) != NO_PIN_SELECTED_INDEX);
        }

        @ThreadRestricted("Renderer")
        @Override
        public boolean onModelTapped(Model model, float screenX, float screenY,
                Vector3d point) {
            // Returning true claims the tap; unrecognised models return false and stay available
            // to other delegates.
            boolean handled = false;
            boolean isPin = (model.tag != null)
                    && (model.layerType == 59)
                    && (model.tag.startsWith(PIN_MODEL_PREFIX));

            if (isPin || (getPinIndexOfFlag(model) != NO_PIN_SELECTED_INDEX)) {
                try {
                    notifyPinTapped(model);
                    handled = true;
                } catch (NumberFormatException ex) {
                    MapsLog.info(TAG, "Failed to parse tag [" + model.tag
                            + "] of overlay model -- must not be selectable!");
                }
            }

            return handled;
        }
    }

    @Override
    public void enableOptionalUI() { mFlagBehaviorEnabled = true; }

    @Override
    public void showOptionalUI() {
        mOptionalUIVisible = true;
        // setAllFlagsVisible(true) creates flags only while flag behaviour is enabled.
        setAllFlagsVisible(true);
    }

    @Override
    public void hideOptionalUI() {
        mOptionalUIVisible = false;
        setAllFlagsVisible(false);
    }

    @Override
    public void setFlagBehaviorEnabled(boolean flagsEnabled) {
        // Enabling sets the field first, because setAllFlagsVisible does nothing while it is
        // false. Disabling hides the flags while still enabled, then clears the field.
        if (flagsEnabled) {
            mFlagBehaviorEnabled = flagsEnabled;
            setAllFlagsVisible(true);
        } else {
            setAllFlagsVisible(false);
            mFlagBehaviorEnabled = flagsEnabled;
        }
    }

    @Override
    public boolean getFlagBehaviorEnabled() { return mFlagBehaviorEnabled; }

    @Override
    public boolean getFlagsVisible() { return (mOptionalUIVisible && mFlagBehaviorEnabled) || mSearchFlagsAlwaysShowing; }
}
