// Stand-in for the native renderer library "polaris" behind NativeSystemBridge.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.bootstrap.MapDescriptor;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native renderer library "polaris" behind {@link NativeSystemBridge}: every
 * frame counts as displayed, the effect switches take, and the loaded tileset is remembered.
 * The library's other natives keep Robolectric's defaults, and nothing is drawn.
 */
@Implements(NativeSystemBridge.class)
public class ShadowNativeSystemBridge {

    private static final AtomicLong sFramesDrawn = new AtomicLong();

    @RealObject
    private NativeSystemBridge mRealBridge;

    private volatile String mTileSetId;

    /** While the camera glides each frame asks for the next, as the renderer does for animations. */
    @Implementation
    protected boolean displayPeer(long frame) {
        sFramesDrawn.incrementAndGet();
        if (mRealBridge.getCamera().isGliding()) {
            mRealBridge.requestRender();
        }
        return true;
    }

    /** @return how many frames the renderer has drawn, so that a run can wait for the next */
    public static long framesDrawn() {
        return sFramesDrawn.get();
    }

    @Implementation
    protected void loadMapPeer(MapDescriptor map, String assetsPath, String tileCachePath,
            String dynamicTileGeneratorUrl, String dropUrl, String liveTrafficUrl,
            String liveTrafficVersion, String language, String buildDate,
            int tileBinaryFormatVersion, float runtimeScalingFactor) {
        mTileSetId = map.getTileSetId();
    }

    @Implementation
    protected void switchMapVersionPeer(MapDescriptor map, String assetsPath, String tileCachePath,
            String dynamicTileGeneratorUrl, String dropUrl, String liveTrafficUrl,
            String liveTrafficVersion, String language, String mapVersion, String buildDate,
            int tileBinaryFormatVersion, float runtimeScalingFactor) {
        mTileSetId = map.getTileSetId();
    }

    @Implementation
    protected String getNativeTileSetId() {
        return mTileSetId;
    }

    @Implementation
    protected boolean setLowerBuildingsEnabledPeer(boolean enabled) {
        return true;
    }

    @Implementation
    protected boolean setLabelColorReplaceEffectEnabledPeer(boolean enabled) {
        return true;
    }

    @Implementation
    protected boolean setMapDesaturationPeer(boolean desaturate, double roadBrightness,
            double roadDesaturation, double polygonBrightness, double polygonDesaturation,
            double baseBrightness, double baseDesaturation, double staticBrightness,
            double staticDesaturation) {
        return true;
    }
}
