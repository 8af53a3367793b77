package com.amazon.geo.client.maps.datasource.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;

import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface to the Android user profile contact data stored in the device
 * contact database, accessed through the user-profile URIs in
 * {@link ContactsContract.Profile}. This class simplifies getting and
 * modifying the addresses of the user profile.
 */
public class UserProfile {
  private static final String TAG = MapsLog.getTag(UserProfile.class);
  private static final boolean DEBUG = true;
  
  private final ContentResolver resolver;
  private final Resources resources;
  private final long id;
  
  /**
   * Data rows of the profile contact live under the profile URI, separate from ordinary contacts'
   * data.
   */
  public static final Uri DATA_URI = Uri.withAppendedPath(
      Profile.CONTENT_URI, "/data");

  /**
   * Try to get the user profile from the contact database, if one exists.
   * @param context The calling context to use for {@link ContentResolver}
   * @return the {@link UserProfile} if one is available,
   *         <code>null</code> if not.
   */
  public static UserProfile tryGet(Context context) {
    Preconditions.checkArgument(context != null, "context cannot be null");
    
    ContentResolver resolver = context.getContentResolver();
    Cursor profileCursor = null;
    long id;
    
    // The cursor is closed in finally, including on the early null return.
    try {
      String[] projection = new String[] { ContactsContract.Profile._ID };
      profileCursor = resolver.query(Profile.CONTENT_URI, projection, null,
          null, null);
      if (profileCursor == null || !profileCursor.moveToFirst()) {
        return null;
      }
      // Only the first row is used; column 0 is _ID, the only projected column.
      id = profileCursor.getLong(0);
    } finally {
      if (profileCursor != null) {
        profileCursor.close();
      }
    }
    
    return new UserProfile(resolver, context.getResources(), id);
  }

  /**
   * Create a new user profile in the contact database, together with an
   * initial address record. You can use {@link #tryGet(Context)} to look for
   * an existing user profile prior to calling this method.
   * 
   * @param context A context to use for {@link ContentResolver}.
   * @param initialAddress The first address to add for this profile.
   * @return The newly created profile
   * @throws ContactStorageException if anything fails during creation
   */
  public static UserProfile createNew(Context context,
                                      ContactAddress initialAddress)
      throws ContactStorageException {
    Preconditions.checkArgument(context != null, "context cannot be null");
    Preconditions.checkArgument(initialAddress != null,
        "address cannot be null");
    // Fails if a profile already exists, so callers must check with tryGet first.
    Preconditions.checkState(tryGet(context) == null,
        "User profile already exists");
    
    ContentValues values = new ContentValues();
    // Null account type and name make this a local raw contact tied to no sync account; DIRTY
    // marks it as changed.
    values.put(RawContacts.DIRTY, true);
    values.put(RawContacts.ACCOUNT_TYPE, (String)null);
    values.put(RawContacts.ACCOUNT_NAME, (String)null);
    // The insert result is not used. The profile is queried again to get its contact ID, and an
    // empty result is reported as a creation failure.
    context.getContentResolver().insert(Profile.CONTENT_RAW_CONTACTS_URI,
        values);
    
    UserProfile newProfile = tryGet(context);
    if (newProfile == null) {
      throw new ContactStorageException("Profile creation failed");
    }
    
    newProfile.createAddress(initialAddress);
    return newProfile;
  }
  
  /**
   * Create a new address record for the user profile contact from a
   * {@link ContactAddress}.
   * 
   * @param newAddress The address data to insert into the contact database.
   * @throws ContactStorageException if the insertion fails
   */
  public void createAddress(ContactAddress newAddress)
      throws ContactStorageException {
    Preconditions.checkArgument(newAddress != null, "address cannot be null");
    
    ContentValues values = newAddress.getContent(resources);
    // Data rows attach to a raw contact, not to the aggregate profile contact ID held in id.
    values.put(ContactsContract.Data.RAW_CONTACT_ID, getRawContactId());
    // This MIME type marks the row as a structured postal address, so address readers see it as
    // one.
    values.put(ContactsContract.Data.MIMETYPE,
        StructuredPostal.CONTENT_ITEM_TYPE);
    Uri result = resolver.insert(DATA_URI, values);
    if (result == null) {
      throw new ContactStorageException("Failed to insert address: "
          + newAddress.getType().name());
    }
  }
  
  /**
   * Replace an address in the user profile contact with a new
   * {@link ContactAddress}, using the specified record ID of an existing
   * address.
   *  
   * @param recordId The {@link ContactsContract.Data#_ID} of the address to
   *                 delete.
   * @param newAddress The replacement address data to insert into the contact
   *                   database.
   * @throws ContactStorageException if the insertion fails
   */
  public void updateAddress(long recordId,
                            ContactAddress newAddress)
      throws ContactStorageException {
    // Delete, then insert: the replacement gets a new record ID, so recordId is stale afterwards.
    // If nothing was deleted, nothing is inserted.
    if (!deleteRecordById(recordId)) {
      throw new ContactStorageException("Record for " + newAddress.getType()
          + " not found");
    }
    createAddress(newAddress);
  }
  
  /**
   * Delete an existing address, if present, generating an exception if the
   * given record ID does not exist in the database.
   * @param recordId The {@link ContactsContract.Data#_ID} of the address to
   *                 delete.
   * @throws ContactStorageException if no record is found for this ID, including
   *                                 in case of deletion failure.
   */
  public void deleteAddress(long recordId) throws ContactStorageException {
    if (!deleteRecordById(recordId)) {
      throw new ContactStorageException("Record not found; not deleted");
    }
  }
  
  /**
   * Get all of the addresses available in the user profile.
   * @return A list of {@link ContactAddressRecord} objects.
   */
  public List<ContactAddressRecord> getAddresses() {
    // Filters by the profile's aggregate contact ID, so addresses on every raw contact of the
    // profile are returned.
    return ContactAddressRecord.read(resolver, DATA_URI,
        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
        new String[] { String.valueOf(id) });
  }
  
  private UserProfile(ContentResolver resolver, Resources resources, long id) {
    this.resolver = resolver;
    this.resources = resources;
    this.id = id;
  }

  private long getRawContactId() throws ContactStorageException {
    // Raw contacts flagged DELETED are already left out of this list.
    List<Long> rawIds = getRawContactIdsFor(resolver, id);
    if (rawIds.isEmpty()) {
      throw new ContactStorageException("No raw contacts available for profile");
    }
    if (rawIds.size() > 1) {
      MapsLog.warn(TAG, DEBUG,
          "Got " + rawIds.size()
              + " raw contacts for profile, was only expecting 1");
    }
    
    // With several raw contacts, new rows always go to the first one returned.
    return rawIds.get(0);
  }

  private boolean deleteRecordById(long recordId) {
    int numDeleted = resolver.delete(DATA_URI, Data._ID + "=?",
        new String[] { Long.toString(recordId) });
    // Any nonzero count means success; a record ID that matches nothing gives false.
    return numDeleted != 0;
  }

  private static List<Long> getRawContactIdsFor(
      ContentResolver resolver, long contactId) {
    List<Long> rawIds = new ArrayList<Long>();
    Cursor rawCursor = null;
    
    try {
      String[] projection = new String[] { RawContacts._ID,
          RawContacts.DELETED };
      rawCursor = resolver.query(Profile.CONTENT_RAW_CONTACTS_URI, projection,
          RawContacts.CONTACT_ID + "=?",
          new String[]{ String.valueOf(contactId) }, null);
      // A null cursor yields an empty list.
      while (rawCursor != null && rawCursor.moveToNext()) {
        long rawId = rawCursor.getLong(0);
        // Rows flagged DELETED are pending removal and are skipped so that new data is not
        // attached to them.
        boolean deleted = rawCursor.getInt(1) != 0;
        if (!deleted) {
          rawIds.add(rawId);
        }
      }
    } finally {
      if (rawCursor != null) {
        rawCursor.close();
      }
    }
    
    return rawIds;
  }
}
