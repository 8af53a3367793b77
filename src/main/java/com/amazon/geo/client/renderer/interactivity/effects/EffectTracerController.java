package com.amazon.geo.client.renderer.interactivity.effects;

import android.widget.Toast;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;

/**
 * Demonstrates the basic functionality of the fragment effects for use in development
 * debugging.
 */
public class EffectTracerController {

    /**
     * Compile-time switches. Inception and desaturation both claim taps on the left half, so
     * enabling both would toggle two effects with one tap.
     */
    private static final boolean INCEPTION_TRACER_ENABLED = false;
    private static final boolean DESATURATION_TRACER_ENABLED = true;
    private static final boolean DROP_SHADOW_TRACER_ENABLED = true;
    private static final boolean LABEL_DUPE_TRACER_ENABLED = true;

    private final MapControl mMapControl;
    private FragmentEffect mInceptionEffect;
    private FragmentEffect mDesaturationEffect;
    private FragmentEffect mRoadDropShadowEffect;
    private FragmentEffect mLabelDupeEffect;

    public EffectTracerController(final MapControl mapControl) {
        mMapControl = mapControl;
    }

    /**
     * Toggles an effect depending on where the map was tapped. The left half toggles the
     * desaturation effect, the upper right quarter the road drop shadow and the lower right
     * quarter the label duping.
     * 
     * @param x the screen x coordinate of the tap
     * @param y the screen y coordinate of the tap
     */
    @ThreadRestricted("Renderer")
    public void toggleEffectForTap(final float x, final float y) {
        // Regions use strict comparisons. On a 1080 by 1920 map, x below 540 toggles the left
        // effect, while a tap at exactly x 540 or y 960 toggles neither right-hand effect.
        final MapCamera camera = mMapControl.getCamera();
        if (INCEPTION_TRACER_ENABLED) {
            if (x < camera.getMapWidth() / 2f) {
                toggleInceptionEffect();
            }
        }
        if (DESATURATION_TRACER_ENABLED) {
            if (x < camera.getMapWidth() / 2f) {
                toggleDesaturationEffect();
            }
        }
        if (DROP_SHADOW_TRACER_ENABLED) {
            if (x > camera.getMapWidth() / 2f && y < camera.getMapHeight() / 2f) {
                toggleDropShadowEffect();
            }
        }
        if (LABEL_DUPE_TRACER_ENABLED) {
            if (x > camera.getMapWidth() / 2f && y > camera.getMapHeight() / 2f) {
                toggleLabelDupeEffect();
            }
        }
    }

    /**
     * Toggle the Inception Effect On/Off
     */
    private void toggleInceptionEffect() {
         // A null field means off. Turning off drops the reference, so the next tap builds a new
         // peer instead of reactivating the old one.
         if (mInceptionEffect == null) {
             // MapControl is passed as the renderer queue and as the source of Resources.
             this.mInceptionEffect = new InceptionEffect(this.mMapControl,
                     this.mMapControl.getResources());
             this.turnEffectOn(this.mInceptionEffect, "Inception ON");
     
         } else {
             this.turnEffectOff(this.mInceptionEffect, "Inception OFF");
             this.mInceptionEffect = null;
         }
     }

    /**
     * Toggle the Desaturation Effect On/Off
     */
    private void toggleDesaturationEffect() {
        if (mDesaturationEffect == null) {
            this.mDesaturationEffect = new DesaturationEffect(this.mMapControl);
            this.turnEffectOn(this.mDesaturationEffect, "Desaturation ON");

        } else {
            this.turnEffectOff(this.mDesaturationEffect, "Desaturation OFF");
            this.mDesaturationEffect = null;
        }
    }
    
    /**
     * Toggle the Road Drop Shadow Effect On/Off
     */
    private void toggleDropShadowEffect() {
        if (mRoadDropShadowEffect == null) {
            float [] shadowRGB = {0.2f, 0.2f, 0.3f};
            this.mRoadDropShadowEffect = new DropShadowEffect(this.mMapControl, 
                    4, 0.6f, false, shadowRGB);
            this.turnEffectOn(this.mRoadDropShadowEffect, "Drop Shadow ON");

        } else {
            this.turnEffectOff(this.mRoadDropShadowEffect, "Drop Shadow OFF");
            this.mRoadDropShadowEffect = null;
        }
    }

    /**
     * Toggle the Label Dupe On/Off
     */
    private void toggleLabelDupeEffect() {
        if (mLabelDupeEffect == null) {
            float [] shadowRGB = {1f, 0.2f, 0.2f};
            this.mLabelDupeEffect = new DropShadowEffect(this.mMapControl,
                    2, 10.1f, true, shadowRGB);
            this.turnEffectOn(this.mLabelDupeEffect, "Label Duping ON");

        } else {
            this.turnEffectOff(this.mLabelDupeEffect, "Label Duping OFF");
            this.mLabelDupeEffect = null;
        }
    }


    /**
     * Turn an effect on
     * @param effect the effect to activate
     * @param message notification message
     */
    private void turnEffectOn(final FragmentEffect effect, final String message) {
        // The toast is posted rather than shown directly because these toggles run on the renderer
        // thread, and the effect is activated without waiting for it.
        ActivityComponentHandler.from(mMapControl.getActivityContext()).post(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(mMapControl.getActivityContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        effect.activate();
    }

    /**
     * Turn an effect off
     * @param effect the effect to deactivate
     * @param message notification message
     */
    private void turnEffectOff(final FragmentEffect effect, final String message) {
        ActivityComponentHandler.from(mMapControl.getActivityContext()).post(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(mMapControl.getActivityContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        effect.deactivate();
    }
}
