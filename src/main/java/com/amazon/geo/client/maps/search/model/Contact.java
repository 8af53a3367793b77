package com.amazon.geo.client.maps.search.model;

import android.graphics.Bitmap;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.search.contact.ContactRetriever;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Holds information about a contact
 */
public class Contact {
    private static final String TAG = MapsLog.getTag(SearchSuggestion.class);

    /**
     * Stores all data/functionality related to contacts
     */
    private final ContactRetriever mRetriever;

    /**
     * ID of the contact in the Contacts Content Provider
     */
    private final int mContactId;

    /**
     * Whether or not the contact represents the user
     */
    private final boolean mIsUser;

    /**
     * The display name of the contact
     */
    private final String mDisplayName;

    /**
     * Formatted address of the contact. Is an empty string if no address
     */
    private final String mFormattedAddress;

    /**
     * Type of address ("home", "work", etc.). Can be null
     */
    private final String mType;

    /**
     * Small thumbnail image of the contact's photo
     */
    private final Bitmap mThumbnail;

    /**
     * Creates a contact object
     * @param retriever reference to object that stores and retrieves contact data
     * @param contactId ID of the contact (from Content Provider)
     * @param isUser whether the contact represents the "user" to the app
     * @param displayName display name of the contact
     * @param formattedAddress formatted address of the contact
     * @param type type of address (e.g. "home", "work", etc.)
     */
    public Contact(final ContactRetriever retriever, final int contactId, final boolean isUser,
            final String displayName, final String formattedAddress, final String type) {
        // checks to ensure no null data
        IllegalConstructionAttemptException.checkNonNull(displayName, "displayName", TAG);
        // Only displayName and formattedAddress are checked. The retriever is used straight away
        // below, and type may be null.
        IllegalConstructionAttemptException.checkNonNull(formattedAddress,
                "formattedAddress", TAG);

        this.mRetriever = retriever;
        this.mContactId = contactId;
        this.mIsUser = isUser;
        this.mDisplayName = displayName;
        this.mFormattedAddress = formattedAddress;
        this.mType = type;

        // grab thumbnail right away because we don't need extra data to do it
        mThumbnail = mRetriever.getContactThumbnail(mContactId, this.mIsUser);
    }

    /**
     * Returns display name combined with the address type (e.g. "Name (Home)")
     * @return display name and address type
     */
    public String getTypedDisplayName() {
        // A null type gives the plain display name.
        if (mType == null) {
            return mDisplayName;
        }
        return mDisplayName + " (" + mType + ")";
    }

    /**
     * Gets the user's or contact's phone number (first number listed)
     * @return phone number
     */
    public String getPhoneNumber() {
        if (mIsUser) {
            // For the user, Integer.MIN_VALUE goes in place of mContactId, together with the user
            // flag.
            return mRetriever.getPhoneNumber(Integer.MIN_VALUE, true);
        } else {
            return mRetriever.getPhoneNumber(mContactId, false);
        }
    }

    /**
     * @return thumbnail of the contact's photo
     */
    public Bitmap getContactThumbnail() {
        // The thumbnail was fetched once in the constructor, so every call returns that same
        // bitmap.
        return mThumbnail;
    }

    /**
     * @return the contact's ID
     */
    public int getContactId() {
        return mContactId;
    }

    /**
     * @return the contact's display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return the contact's formatted address
     */
    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    /**
     * @return the type of address (e.g. "Home", "Work")
     */
    public String getType() {
        return mType;
    }

    /**
     * Compares this contact to another contact for equality
     * @param other the other contact
     * @return whether this contact is equal to the other contact
     */
    public boolean equals(final Contact other) {
        // Compares id, display name, type and formatted address. The thumbnail, user flag and
        // retriever are not compared. A null argument gives false.
        return (other != null)
                && (this.getContactId() == other.getContactId())
                && (this.getDisplayName() == null ? other.getDisplayName() == null
                       : this.getDisplayName().equals(other.getDisplayName()))
                && (this.getType() == null ? other.getType() == null
                       : this.getType().equals(other.getType()))
                && (this.getFormattedAddress() == null ? other.getFormattedAddress() == null
                       : this.getFormattedAddress().equals(other.getFormattedAddress()));
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof Contact) && equals((Contact) other);
    }

    @Override
    public int hashCode() {
        int result = mContactId;
        result = 31 * result + (mDisplayName == null ? 0 : mDisplayName.hashCode());
        result = 31 * result + (mType == null ? 0 : mType.hashCode());
        result = 31 * result + (mFormattedAddress == null ? 0 : mFormattedAddress.hashCode());
        return result;
    }

}
