/*
 * Enumerates the two address kinds shared by map bookmarks and contacts, pairing each special
 * location definition with a StructuredPostal type integer so that bookmarks and contact rows can
 * be translated in either direction.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;

public enum ContactAddressType
{
    HOME(SpecialLocationDefinition.HOME, StructuredPostal.TYPE_HOME),
    WORK(SpecialLocationDefinition.WORK, StructuredPostal.TYPE_WORK);
    
    public String getDisplayName(Resources res)
    {
        return mapBookmarkType.getDisplayName(res);
    }
    
    public SpecialLocationDefinition getSpecialLocationId()
    {
        return mapBookmarkType;
    }
    
    public int toStructuredPostalType()
    {
        return structuredPostalType;
    }
    
    /**
     * Linear scan by StructuredPostal type; any other value, such as StructuredPostal.TYPE_OTHER,
     * returns null, which ContactAddressRecord treats as a row to skip.
     */
    public static ContactAddressType fromInteger(int x)
    {
        for (ContactAddressType type : ContactAddressType.values())
        {
            if (type.structuredPostalType == x)
            {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Returns null when no constant matches; a null argument matches nothing, since each stored
     * definition's equals is called with it.
     */
    public static ContactAddressType fromSpecialLocationId(SpecialLocationDefinition mapBookmarkType)
    {
        for (ContactAddressType type : ContactAddressType.values())
        {
            if (type.mapBookmarkType.equals(mapBookmarkType))
            {
                return type;
            }
        }
        
        return null;
    }
    
    private ContactAddressType(SpecialLocationDefinition mapBookmarkType, int structuredPostalType)
    {
        this.mapBookmarkType = mapBookmarkType;
        this.structuredPostalType = structuredPostalType;
    }
    
    private final int structuredPostalType;
    private final SpecialLocationDefinition mapBookmarkType;
    
    /**
     * Names the column holding the type integer, used as PROJECTION's first column and as the type
     * key in ContactAddress.getContent.
     */
    public static String FIELD_NAME = StructuredPostal.TYPE;
}
