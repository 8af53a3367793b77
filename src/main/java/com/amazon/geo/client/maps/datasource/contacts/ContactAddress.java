/*
 * Wraps a home or work bookmark as an immutable value that can be written into the Android
 * contacts provider as a structured postal address. The factory filters out bookmarks that cannot
 * be represented, and getContent turns the held address into column values keyed by names from
 * ContactAddressRecord and ContactAddressType, including a geolocation stored as text.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.ContentValues;
import android.content.res.Resources;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.Preconditions;

public class ContactAddress
{
    /**
     * Returns null rather than throwing in three cases: the bookmark is null, its special location
     * id maps to no ContactAddressType (anything but home or work), or its address lacks latitude
     * or longitude.
     */
    public static ContactAddress of(Bookmark bookmark)
    {
        ContactAddress result = null;
        
        if (bookmark != null)
        {
            ContactAddressType type =
                ContactAddressType.fromSpecialLocationId(bookmark.getSpecialLocationId());
            
            if (type != null)
            {
                PlaceAddress address = bookmark.getAddress();
                if (address != null && address.hasLatitude() && address.hasLongitude())
                {
                    result = new ContactAddress(bookmark.getId(), type, address);
                }
            }
        }
        
        return result;
    }
    
    public PlaceId getId()
    {
        return id;
    }
    
    public ContactAddressType getType()
    {
        return type;
    }
    
    /**
     * Builds one structured postal row from the held address, adding the geolocation derived from
     * the address and id. Null resources are rejected before anything is read, since the street
     * text is produced with them.
     */
    public ContentValues getContent(Resources resources)
    {
        Preconditions.checkArgument(resources != null, "resources cannot be null");
        
        ContactGeolocation geolocation =
            ContactGeolocation.fromAddress(address.getAndroidAddress(), id);
        
        ContentValues result = new ContentValues();
        result.put(ContactAddressType.FIELD_NAME, type.toStructuredPostalType());
        result.put(ContactAddressRecord.ADDRESS_FIELD, PlaceUtils.getThoroughfare(address, resources));
        result.put(ContactAddressRecord.CITY_FIELD, address.getLocality());
        result.put(ContactAddressRecord.REGION_FIELD, address.getAdminArea());
        result.put(ContactAddressRecord.POSTCODE_FIELD, address.getPostalCode());
        result.put(ContactAddressRecord.COUNTRY_FIELD, address.getCountryName());
        result.put(ContactAddressRecord.GEOLOCATION_FIELD, geolocation.toString());
        
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // XOR of the class hash and the hashes of the three fields that equals compares.
        return ContactAddress.class.hashCode() ^
            id.hashCode() ^
            type.hashCode() ^
            address.hashCode();
    }
    
    @Override
    public boolean equals(Object other)
    {
        boolean result = true;
        
        // Equality needs the exact same runtime class, not merely a subtype, plus equal id, type
        // and address.
        if (other != this)
        {
            if (other == null)
            {
                result = false;
            }
            else if (!getClass().equals(other.getClass()))
            {
                result = false;
            }
            else
            {
                ContactAddress otherAddress = ContactAddress.class.cast(other);
                
                if (!id.equals(otherAddress.id) || !type.equals(otherAddress.type) || !address.equals(otherAddress.address))
                {
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Private so every instance comes through of(), which has already checked the type and the
     * coordinates.
     */
    private ContactAddress(PlaceId id, ContactAddressType type, PlaceAddress address)
    {
        this.id = id;
        this.type = type;
        this.address = address;
    }
    
    private final PlaceId id;
    private final ContactAddressType type;
    private final PlaceAddress address;
}
