/*
 * Enumerates the three travel modes used in routing. Each constant carries Android resource ids
 * for a light icon, a dark icon and a content-description string, and the enum exposes one
 * serializer shared by all users.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.EnumSerializer;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public enum TransportationMode {
    WALK (R.drawable.route_icon_walk, R.drawable.route_icon_walk_dark, R.string.cd_directions_walking),
    DRIVE (R.drawable.route_icon_car, R.drawable.route_icon_car_dark, R.string.cd_directions_driving),
    TRANSIT (R.drawable.route_icon_bus, R.drawable.route_icon_bus_dark, R.string.cd_directions_public_transit);

    /**
     * Built once when the enum class loads and shared by every caller, since it holds nothing per
     * mode.
     */
    public static final EnumSerializer<TransportationMode> SERIALIZER =
    		EnumSerializer.of(TransportationMode.class);

    private final int mImageId;
    private final int mDarkImageId;
    private final int mContentDescriptionId;

    /**
     * The ids are fixed per constant when the class loads; the getters below only return them.
     */
    private TransportationMode(int imageId, int darkImageId, int contentDescriptionId) {
        mImageId = imageId;
        mDarkImageId = darkImageId;
        mContentDescriptionId = contentDescriptionId;
    }

    public int getImageId() {
        return mImageId;
    }

	public int getDarkImageId() {
		return mDarkImageId;
	}
    public int getContentDescriptionId() {
        return mContentDescriptionId;
    }
}
