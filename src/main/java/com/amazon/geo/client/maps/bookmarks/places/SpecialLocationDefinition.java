/*
 * Enumerates the fixed special location kinds, each pairing a string resource for its display name
 * with a drawable resource for its icon; the constant's name serves as its string ID.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import android.content.res.Resources;

import com.amazon.geo.client.maps.common.R;

public enum SpecialLocationDefinition {
    HOME        (R.string.bookmarks_special_location_home,      R.drawable.search_icon_home),
    WORK        (R.string.bookmarks_special_location_work,      R.drawable.search_icon_work),
    SCHOOL      (R.string.bookmarks_special_location_school,    R.drawable.search_icon_school);

    private final int mLocationName;
    private final int mIconId;

    private SpecialLocationDefinition(int locationName, int iconId) {
        mLocationName = locationName;
        mIconId = iconId;
    }

    /**
     * Returns the constant name, so HOME gives "HOME"; find reverses this mapping.
     */
    public String getSpecialLocationId() {
        return name();
    }
    
    static public String getSpecialLocationId(SpecialLocationDefinition specialLocationType) {
        return (specialLocationType == null) ? null : specialLocationType.getSpecialLocationId();
    }

    public String getDisplayName(final Resources resources) {
        return resources.getString(mLocationName);
    }

    public int getIconId(){
        return mIconId;
    }

    /**
     * Linear, case-sensitive match against each constant's ID; null or unknown input, for example
     * "home", yields null.
     */
    public static SpecialLocationDefinition find(String specialLocationId) {
        if (specialLocationId == null) {
            return null;
        }

        for (SpecialLocationDefinition slt : values()) {
            if (slt.getSpecialLocationId().equals(specialLocationId)) {
                return slt;
            }
        }

        return null;
    }
}
