package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.util.MapsLog;

/**
 * This describes the types of public transit lines.
 */
public enum PublicTransitLineType {
	/**
	 * Names must match the incoming strings exactly, since valueOf is case-sensitive.
	 */
	busPublic,
    busTouristic,
    busIntercity,
    busExpress,
    railMetro,
    railMetroRegional,
    railLight,
    railRegional,
    trainRegional,
    trainIntercity,
    trainHighSpeed,
    monoRail,
    aerial,
    inclined,
    water,
    privateService,
    unknown;
    
    private static final String TAG = MapsLog.getTag(PublicTransitLineType.class);
    
    /**
     * Static factory method used to convert a string to a PublicTransitLineType
     *
     * @return the matching line type, or unknown if the string is not a known type
     */
    public static PublicTransitLineType getLineType(String lineType) {
    	PublicTransitLineType type;
        try {
        	// A null string makes valueOf throw NullPointerException, which is not caught here.
        	type = valueOf(lineType);
        } catch (IllegalArgumentException ex) {
            // Unknown strings are logged and mapped to unknown rather than thrown.
            MapsLog.wtf(TAG, "Unknown public transit line type:" + lineType, ex);
            type = PublicTransitLineType.unknown;
        }
    	return type;
    }
}
