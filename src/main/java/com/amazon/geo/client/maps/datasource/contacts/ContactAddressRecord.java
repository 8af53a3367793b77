/*
 * Reads structured postal rows from the Android contacts provider and holds each as a snapshot of
 * its address fields, plus a geolocation kept as text in a spare data column. read narrows the
 * caller's selection to postal rows, queries the columns in PROJECTION order and turns each home
 * or work row into a record that remembers the resolver and uri it came from. updateGeolocation
 * later uses those to write back to the same row, and the geolocation is the only state a record
 * changes after it is built.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactAddressRecord
{
    public ContactAddressType getType()
    {
        return type;
    }
    
    public long getRecordId()
    {
        return id;
    }
    
    public FormattedAddress getFormattedAddress()
    {
        return formattedAddress;
    }
    
    public ContactGeolocation getGeolocation()
    {
        return geolocation;
    }
    
    /**
     * A geolocation counts as current only if one was parsed and it still matches the street,
     * city, region, postcode and country read from the row; otherwise it is treated as stale.
     */
    public boolean isGeolocationUpToDate()
    {
        return geolocation != null &&
            geolocation.matchesAddress(street, city, region, postcode, country);
    }
    
    /**
     * Only non-null fields are copied, so unset parts keep Address defaults, and formatted address
     * lines fill indices from 0. Coordinates are set only for a current geolocation, so callers
     * can check hasLatitude and hasLongitude to tell a placed address.
     */
    public Address getAddress()
    {
        Address result = new Address(Locale.getDefault());
        
        if (formattedAddress != null)
        {
            String[] lines = formattedAddress.toAddressLines();
            for (int i = 0; i < lines.length; ++i)
            {
                result.setAddressLine(i, lines[i]);
            }
        }
        if (street != null)
        {
            result.setThoroughfare(street);
        }
        if (city != null)
        {
            result.setLocality(city);
        }
        if (region != null)
        {
            result.setAdminArea(region);
        }
        if (postcode != null)
        {
            result.setPostalCode(postcode);
        }
        if (country != null)
        {
            result.setCountryName(country);
        }
        
        if (isGeolocationUpToDate())
        {
            result.setLatitude(geolocation.getLatitude());
            result.setLongitude(geolocation.getLongitude());
        }
        
        return result;
    }
    
    public static List<ContactAddressRecord> read(ContentResolver resolver, Uri uri,
                                                  String prevSelection,
                                                  String[] prevSelectionArgs)
    {
        // Adds a MIME type clause so only StructuredPostal rows come back; the clause embeds its
        // value directly, so prevSelectionArgs bind only the placeholders in prevSelection.
        String selection = new StringBuilder(prevSelection)
            .append(" AND ")
            .append(ContactsContract.Data.MIMETYPE)
            .append("=\"")
            .append(ContactAddressRecord.MIMETYPE)
            .append("\"")
            .toString();
        
        Cursor cursor = null;
        // The list is fully built before the finally block closes the cursor, which it also does
        // if the query or readAll throws.
        try
        {
            cursor = resolver.query(uri, PROJECTION, selection, prevSelectionArgs, null);
            return readAll(cursor, resolver, uri);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
    
    /**
     * Needs a geolocation computed for this record's current address fields; a null or mismatched
     * one throws IllegalArgumentException, and an equal one skips the write. The row is matched by
     * _ID, and the stored geolocation changes only when exactly one row was updated; any other
     * count leaves the record unchanged and logs an error.
     */
    public void updateGeolocation(ContactGeolocation newGeolocation)
    {
        if (newGeolocation == null)
        {
            throw new IllegalArgumentException("newGeolocation can't be null");
        }
        
        if (!newGeolocation.matchesAddress(street, city, region, postcode, country))
        {
            throw new IllegalArgumentException("newGeolocation's address doesn't match");
        }
        
        if (!newGeolocation.equals(geolocation))
        {
            ContentValues values = new ContentValues();
            values.put(GEOLOCATION_FIELD, newGeolocation.toString());
            
            int numUpdatedRecords =
                resolver.update(uri, values, ContactsContract.Data._ID + "=?",
                                new String[] { Long.toString(id) });
            if (numUpdatedRecords == 1)
            {
                geolocation = newGeolocation;
            }
            else
            {
                MapsLog.error(TAG, "Couldn't update " + type + " record in contacts DB");
            }
        }
    }
    
    private static ContactAddressRecord tryRead(Cursor cursor, ContentResolver resolver, Uri uri)
    {
        ContactAddressRecord result = null;
        
        // Column 0 holds the postal type; a row of any other type, such as
        // StructuredPostal.TYPE_OTHER, yields null.
        ContactAddressType type = ContactAddressType.fromInteger(cursor.getInt(0));
        
        if (type != null)
        {
            // fieldIndex advances from 1, so these reads must follow PROJECTION's order exactly.
            int fieldIndex = 1;
            long id = cursor.getLong(fieldIndex++);
            FormattedAddress formattedAddress = FormattedAddress.of(cursor.getString(fieldIndex++));
            String street = cursor.getString(fieldIndex++);
            String city = cursor.getString(fieldIndex++);
            String region = cursor.getString(fieldIndex++);
            String postcode = cursor.getString(fieldIndex++);
            String country = cursor.getString(fieldIndex++);
            ContactGeolocation geolocation = geolocationOf(cursor.getString(fieldIndex++));
            
            result =
                new ContactAddressRecord(type, id, formattedAddress, street, city, region, postcode,
                                         country, geolocation, resolver, uri);
        }
        
        return result;
    }
    
    private static List<ContactAddressRecord> readAll(Cursor cursor, ContentResolver resolver, Uri uri)
    {
        List<ContactAddressRecord> result = new ArrayList<>();
        
        // Rejected rows are dropped, so the list can be shorter than the cursor or empty.
        while (cursor.moveToNext())
        {
            ContactAddressRecord address = tryRead(cursor, resolver, uri);
            if (address != null)
            {
                result.add(address);
            }
        }
        
        return result;
    }
    
    private ContactAddressRecord(ContactAddressType type, long id, FormattedAddress formattedAddress,
                                 String street, String city, String region, String postcode,
                                 String country, ContactGeolocation geolocation,
                                 ContentResolver resolver, Uri uri)
    {
        this.type = type;
        this.id = id;
        // Kept in single-line form; getAddress turns it back into lines with toAddressLines.
        if (formattedAddress == null)
        {
            this.formattedAddress = null;
        }
        else
        {
            this.formattedAddress = formattedAddress.asSingleLine();
        }
        this.street = street;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
        this.country = country;
        this.geolocation = geolocation;
        this.resolver = resolver;
        this.uri = uri;
    }
    
    /**
     * A missing or unparsable value becomes null, so one bad column never fails the read; the raw
     * text is added to the warning only in debug builds.
     */
    private static ContactGeolocation geolocationOf(String geolocationString)
    {
        ContactGeolocation result = null;
        
        if (geolocationString != null)
        {
            try
            {
                result = ContactGeolocation.parse(geolocationString);
            }
            catch (ContactGeolocationException e)
            {
                String logString = "Ignoring invalid geolocation string";
                if (DebugUtils.isDebug())
                {
                    logString += ": " + geolocationString;
                }
                MapsLog.warn(TAG, logString);
            }
        }
        
        return result;
    }
    
    private final long id;
    private final ContactAddressType type;
    private final FormattedAddress formattedAddress;
    private final String street;
    private final String city;
    private final String region;
    private final String postcode;
    private final String country;
    
    /**
     * The only mutable field, replaced solely by a successful updateGeolocation.
     */
    private ContactGeolocation geolocation;
    private final ContentResolver resolver;
    private final Uri uri;
    
    private static final String TAG = MapsLog.getTag(ContactAddressRecord.class);
    
    private static final String MIMETYPE = StructuredPostal.CONTENT_ITEM_TYPE;
    /**
     * Protected so ContactAddress keys its ContentValues with the same column names read here.
     */
    protected static final String ADDRESS_FIELD = StructuredPostal.STREET;
    protected static final String CITY_FIELD = StructuredPostal.CITY;
    protected static final String REGION_FIELD = StructuredPostal.REGION;
    protected static final String POSTCODE_FIELD = StructuredPostal.POSTCODE;
    protected static final String COUNTRY_FIELD = StructuredPostal.COUNTRY;
    protected static final String GEOLOCATION_FIELD = "data14";
    
    /**
     * Positional: tryRead reads by index, so adding or moving a column here needs the matching
     * change there.
     */
    private static final String[] PROJECTION =
    {
        ContactAddressType.FIELD_NAME,
        ContactsContract.Data._ID,
        StructuredPostal.FORMATTED_ADDRESS,
        ADDRESS_FIELD,
        CITY_FIELD,
        REGION_FIELD,
        POSTCODE_FIELD,
        COUNTRY_FIELD,
        GEOLOCATION_FIELD
    };
}
