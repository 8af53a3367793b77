/*
 * Keeps one set of brightness and desaturation values per map mode and pushes the selected set to
 * MapControl.setMapDesaturation. The constructor registers the controller as a traffic listener
 * and then loads the sets from resources. updateDesaturationType is the only path to the map, and
 * it ignores repeated types and NO_CHANGE. Traffic display changes switch between NONE and TRAFFIC
 * but do not replace any other mode that is already active.
 */
package com.amazon.geo.client.renderer.interactivity.effects;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsAppActivity;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.realtime.TrafficListener;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.renderer.MapControl;

import java.util.HashMap;
import java.util.Map;

public class DesaturationController implements TrafficListener {

    /**
     * loadKnobs stores a DesaturationGroup for every value except NO_CHANGE, which has no group.
     */
    public enum DesaturationType {
        NONE,
        TBT,
        SBS,
        WALK,
        TRAFFIC,
        NO_CHANGE // used as a NoOp just incase this turn type wishes to not change
                  // desaturation.
    }
    
    /**
     * Brightness and desaturation pairs for road, polygon, base and static layers, passed as one
     * object to MapControl.
     */
    public class DesaturationGroup {
        public double roadBrightness;
        public double roadDesaturation;
        public double polygonBrightness;
        public double polygonDesaturation;
        public double baseBrightness;
        public double baseDesaturation;
        public double staticBrightness;
        public double staticDesaturation;
    }
    
    /**
     * Starts at NONE without calling MapControl, so nothing is pushed to the map until a different
     * type arrives.
     */
    private DesaturationType mCurrentDesaturationType;
    private Map<DesaturationType, DesaturationGroup> mDesaturationGroups;
    private MapControl mMapControl;

    public DesaturationController(MapsAppActivity maps, MapControl mapControl, MapsResources mapResources) {
        mCurrentDesaturationType = DesaturationType.NONE;
        mMapControl = mapControl;
        mDesaturationGroups = new HashMap<DesaturationType, DesaturationGroup>();
        TrafficService trafficService = Required.from(maps, TrafficService.class);
        trafficService.addTrafficListener(this);
        loadKnobs(mapResources);
    }
    
    private void loadKnobs(MapsResources mapResources) {
        // Each array must hold at least two floats, index 0 brightness and index 1 desaturation; a
        // shorter array throws ArrayIndexOutOfBoundsException. The parks array feeds the base
        // fields and the backgrounds array feeds the static fields.
        float roadValues[] = mapResources.getFloatArray(R.string.desaturation_road_tbt);
        float polygonValues[] = mapResources.getFloatArray(R.string.desaturation_polygon_tbt);
        float parksValues[] = mapResources.getFloatArray(R.string.desaturation_base_tbt);
        float backgroundsValues[] = mapResources.getFloatArray(R.string.desaturation_static_tbt);
        DesaturationGroup group = new DesaturationGroup();
        group.roadBrightness = roadValues[0];
        group.roadDesaturation = roadValues[1];
        group.polygonBrightness = polygonValues[0];
        group.polygonDesaturation = polygonValues[1];
        group.baseBrightness = parksValues[0];
        group.baseDesaturation = parksValues[1];
        group.staticBrightness = backgroundsValues[0];
        group.staticDesaturation = backgroundsValues[1];
        mDesaturationGroups.put(DesaturationType.TBT, group);
        
        roadValues = mapResources.getFloatArray(R.string.desaturation_road_sbs);
        polygonValues = mapResources.getFloatArray(R.string.desaturation_polygon_sbs);
        parksValues = mapResources.getFloatArray(R.string.desaturation_base_sbs);
        backgroundsValues = mapResources.getFloatArray(R.string.desaturation_static_sbs);
        group = new DesaturationGroup();
        group.roadBrightness = roadValues[0];
        group.roadDesaturation = roadValues[1];
        group.polygonBrightness = polygonValues[0];
        group.polygonDesaturation = polygonValues[1];
        group.baseBrightness = parksValues[0];
        group.baseDesaturation = parksValues[1];
        group.staticBrightness = backgroundsValues[0];
        group.staticDesaturation = backgroundsValues[1];
        mDesaturationGroups.put(DesaturationType.SBS, group);
        
        roadValues = mapResources.getFloatArray(R.string.desaturation_road_walk);
        polygonValues = mapResources.getFloatArray(R.string.desaturation_polygon_walk);
        parksValues = mapResources.getFloatArray(R.string.desaturation_base_walk);
        backgroundsValues = mapResources.getFloatArray(R.string.desaturation_static_walk);
        group = new DesaturationGroup();
        group.roadBrightness = roadValues[0];
        group.roadDesaturation = roadValues[1];
        group.polygonBrightness = polygonValues[0];
        group.polygonDesaturation = polygonValues[1];
        group.baseBrightness = parksValues[0];
        group.baseDesaturation = parksValues[1];
        group.staticBrightness = backgroundsValues[0];
        group.staticDesaturation = backgroundsValues[1];
        mDesaturationGroups.put(DesaturationType.WALK, group);
        
        roadValues = mapResources.getFloatArray(R.string.desaturation_road_traffic);
        polygonValues = mapResources.getFloatArray(R.string.desaturation_polygon_traffic);
        parksValues = mapResources.getFloatArray(R.string.desaturation_base_traffic);
        backgroundsValues = mapResources.getFloatArray(R.string.desaturation_static_traffic);
        group = new DesaturationGroup();
        group.roadBrightness = roadValues[0];
        group.roadDesaturation = roadValues[1];
        group.polygonBrightness = polygonValues[0];
        group.polygonDesaturation = polygonValues[1];
        group.baseBrightness = parksValues[0];
        group.baseDesaturation = parksValues[1];
        group.staticBrightness = backgroundsValues[0];
        group.staticDesaturation = backgroundsValues[1];
        mDesaturationGroups.put(DesaturationType.TRAFFIC, group);
    
        // The NONE group is neutral (brightness 1, desaturation 0) and is sent with on=false.
        group = new DesaturationGroup();
        group.roadBrightness = 1;
        group.roadDesaturation = 0;
        group.polygonBrightness = 1;
        group.polygonDesaturation = 0;
        group.baseBrightness = 1;
        group.baseDesaturation = 0;
        group.staticBrightness = 1;
        group.staticDesaturation = 0;
        mDesaturationGroups.put(DesaturationType.NONE, group);
    }
    
    public void updateDesaturationType(DesaturationType type) {
        // A repeated type returns early without touching the map. mCurrentDesaturationType is
        // never assigned NO_CHANGE, so a NO_CHANGE request always returns at the next check.
        if(type != mCurrentDesaturationType) {
            if(type == DesaturationType.NO_CHANGE)
                return;
            
            mCurrentDesaturationType = type;
            
            // Only NONE turns the effect off; for example, TBT sends setMapDesaturation(true, TBT
            // group).
            boolean on = true;
            if(mCurrentDesaturationType == DesaturationType.NONE) {
                on = false;
            }
            
            mMapControl.setMapDesaturation(on, mDesaturationGroups.get(mCurrentDesaturationType));
        }
    }

    @Override
    public void onStateChange(TrafficService trafficService) {
        boolean heatmapsOn = trafficService.isTrafficDisplayed();
        // Traffic takes over only from NONE and gives back only from TRAFFIC. For example, turning
        // traffic on during TBT keeps TBT, and a later switch to NONE while traffic is still on
        // stays NONE until the next traffic state change.
        if (heatmapsOn && mCurrentDesaturationType == DesaturationType.NONE) {
            updateDesaturationType(DesaturationType.TRAFFIC);
        }
        if (!heatmapsOn && mCurrentDesaturationType == DesaturationType.TRAFFIC) {
            updateDesaturationType(DesaturationType.NONE);
        }
    }
}
