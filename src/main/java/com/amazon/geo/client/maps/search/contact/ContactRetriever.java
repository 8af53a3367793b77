package com.amazon.geo.client.maps.search.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.search.model.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Retrieves details of contacts from the phone whose name matches a certain string.
 */
public class ContactRetriever {

    private final Context mAppContext;
    private final MapsResources mMapResources;

    public ContactRetriever(Context appContext, MapsResources mapResources) {
        mAppContext = appContext;
        mMapResources = mapResources;
    }

    /**
     * <p>
     * Retrieve the list of contacts where the query matches the display name.
     * </p>
     * <p class="note">
     * <b>Note:</b> This is a blocking function and hence should not be called on the UI thread.
     * </p>
     * 
     * @param query the query to match against the contacts list
     * @param numberToRetrieve the maximum amount of contacts to return
     * @return the list of contacts that match the query (up to numberToRetrieve)
     */
    public ArrayList<Contact> getMatchingContacts(String query, int numberToRetrieve) {
        ArrayList<Contact> contactsToReturn = new ArrayList<Contact>();
        Contact userContact = null;
        ArrayList<Contact> matchingContacts = null;
        Cursor nameCursor = null, userNameCursor = null, userAddressCursor = null;
        boolean addressCursorOpened = false, userAddressCursorOpened = false;
        Cursor addressCursor = null;
        int numberOfSuggestions = 0;

        /**
         * Cursors cleaned up in finally block after use in getContactsInfo function, if opened.
         */
        try {
            // A null or blank query opens no cursor. Both cursors stay null, the helpers below
            // then return null and an empty list, and the result is an empty list.
            if (query != null && !query.trim().isEmpty()) {
                final String[] CONTACT_NAME_PROJECTION = new String[] {
                        Phone.CONTACT_ID, StructuredName.DISPLAY_NAME
                };

                final String[] USER_NAME_PROJECTION = new String[] {
                    ContactsContract.Profile.DISPLAY_NAME
                };

                final String NAME_SORT_ORDER = null;

                // This splits on single spaces only. "ann  lee" (two spaces) gives three tokens,
                // one of them empty, so it takes the one-or-three-plus branch, not the two-word
                // one.
                String[] splitInput = query.trim().split(" ");

                // The selection and its args must come from the same token count so the '?'
                // placeholders line up. A contact selection has 3 for one or three-plus tokens and
                // 5 for two; the profile selection has no MIMETYPE term, so 2 or 4.
                String contact_name_selection = getNameSelection(splitInput, false);
                String[] contact_name_selection_args = getNameSelectionArgs(query, false);

                String user_name_selection = getNameSelection(splitInput, true);
                String[] user_name_selection_args = getNameSelectionArgs(query, true);

                nameCursor =
                        mAppContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                CONTACT_NAME_PROJECTION, contact_name_selection,
                                contact_name_selection_args, NAME_SORT_ORDER);

                userNameCursor = mAppContext.getContentResolver().query(
                                        ContactsContract.Profile.CONTENT_URI,
                                        USER_NAME_PROJECTION,
                                        user_name_selection,
                                        user_name_selection_args,
                                        NAME_SORT_ORDER);
            } // cursors remain closed otherwise

            // The device profile is checked first. When its name matches and it has a street
            // address, it takes the first slot.
            userContact = getUserInfo(userNameCursor, numberToRetrieve);

            if (userContact != null) {
                contactsToReturn.add(userContact);
                numberOfSuggestions++;
            }

            // The profile's slot is passed in so the contact scan stops once the remaining slots
            // are filled. The loop below applies the same overall limit again.
            matchingContacts = getContactsInfo(nameCursor, numberToRetrieve, numberOfSuggestions);

            for (
                    int i = 0;
                    (i < matchingContacts.size()) && (numberOfSuggestions < numberToRetrieve);
                    numberOfSuggestions++, i++
            ) {
                contactsToReturn.add(matchingContacts.get(i));
            }

        } finally {
            // Runs whether or not a query or a cursor read throws, so the name cursors are never
            // left open.
            if (nameCursor != null) {
                nameCursor.close();
            }

            if (addressCursorOpened) {
                addressCursor.close();
            }

            if (userNameCursor != null) {
                userNameCursor.close();
            }

            if (userAddressCursorOpened) {
                userAddressCursor.close();
            }
        }

        return contactsToReturn;
    }

    /**
     * Retrieves the user's information if the user's name matches the query
     * @param userNameCursor -
     *   The cursor which holds name matches for user's information
     * @param numberToRetrieve -
     *   The amount of contacts to retrieve
     * @return - The user's information as a Contact object
     */
    private Contact getUserInfo(Cursor userNameCursor, int numberToRetrieve) {
        final String[] ADDR_PROJECTION = new String[] {
            StructuredPostal.TYPE,
            StructuredPostal.FORMATTED_ADDRESS,
            StructuredPostal.LABEL
        };

        final String ADDR_SORT_ORDER = null;

        Cursor userAddressCursor = null;
        String addr_selection = null;
        String[] addr_selection_args;

        if (userNameCursor != null) {
            // Only the first profile name row is used. A limit of zero or less means there is no
            // slot for the profile, so no address query is made.
            if (userNameCursor.moveToNext() && numberToRetrieve > 0) {
                // Keeps postal rows with a non-empty street. No contact id is needed because the
                // query is scoped to the profile's own data rows.
                addr_selection = StructuredPostal.STREET
                                 + " <> ''"
                                 + " AND "
                                 + StructuredPostal.STREET
                                 + " IS NOT NULL"
                                 + " AND "
                                 + ContactsContract.Data.MIMETYPE + " = ?";

                addr_selection_args = new String[] {
                        StructuredPostal.CONTENT_ITEM_TYPE
                };

                userAddressCursor = this.mAppContext.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "/data"),
                        ADDR_PROJECTION,
                            addr_selection,
                            addr_selection_args,
                            ADDR_SORT_ORDER);

                try {
                    // Only the first address row is used. A profile with no street address gives
                    // null and is not suggested.
                    if (userAddressCursor.moveToNext()) {
                        return getContactHelper(userNameCursor, userAddressCursor, true);
                    }
                } finally {
                    if (userAddressCursor != null) {
                        userAddressCursor.close();
                    }
                }

            }
        }
        return null;
    }

    /**
     * Retrieves a list of contacts that match the query, up to the numberToRetrieve
     *   Uses two cursors to connect name with address
     * @param nameCursor - The Cursor that holds information regarding name matches
     * @param numberToRetrieve - The amount of contacts to retrieve
     * @param numberOfSuggestions - The current amount of contact suggestions (used to cap the amount)
     * @return the ArrayList including the matching contacts
     */
    private ArrayList<Contact> getContactsInfo(Cursor nameCursor, int numberToRetrieve, int numberOfSuggestions) {
        ArrayList<Contact> contactsToReturn = new ArrayList<Contact>();
        int contactIdColumn;
        int contactId;
        Cursor addressCursor = null;
        String addr_selection;
        String[] addr_selection_args;
        final String[] ADDR_PROJECTION = new String[] {
                StructuredPostal.TYPE,
                StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.LABEL
        };
        final String ADDR_SORT_ORDER = null;
        // Each name row can yield several suggestions, one per postal address with a street. A
        // contact with no street address yields none.
        while ((nameCursor != null) && nameCursor.moveToNext() && numberOfSuggestions < numberToRetrieve) {
            contactIdColumn = nameCursor.getColumnIndex(Phone.CONTACT_ID);
            contactId = nameCursor.getInt(contactIdColumn);
            addr_selection = StructuredPostal.STREET
                                    + " <> ''"
                                    + " AND "
                                    + StructuredPostal.STREET
                                    + " IS NOT NULL"
                                    + " AND "
                                    + StructuredPostal.CONTACT_ID + " = ?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?";

            // The contact id is bound as an argument, not pasted into the selection text.
            addr_selection_args = new String[] {
                Integer.valueOf(contactId).toString(),
                StructuredPostal.CONTENT_ITEM_TYPE
            };

            addressCursor =
                this.mAppContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    ADDR_PROJECTION,
                    addr_selection,
                    addr_selection_args,
                    ADDR_SORT_ORDER);

            // Example: with a limit of 5 and the profile already counted, at most 4 contact
            // addresses are added across all contacts.
            while ((addressCursor != null) && addressCursor.moveToNext() && numberOfSuggestions < numberToRetrieve) {
                contactsToReturn.add(
                    getContactHelper(nameCursor, addressCursor, false));
                numberOfSuggestions++;
            }
            // Closed inside the loop, so at most one address cursor is open at a time.
            if (addressCursor != null) {
                addressCursor.close();
            }
        }
        return contactsToReturn;
    }

    /**
     * Helper method that retrieves the contact information from the provided cursors.
     * @param nameCursor -
     * The cursor that holds name information
     * @param addressCursor -
     * The cursor that holds address information
     * @param isUser -
     * True if the contact must be retrieved using the user's information, False otherwise.
     * @return The Contact object containing all of the contact's information.
     */
    private Contact getContactHelper(Cursor nameCursor, Cursor addressCursor, boolean isUser) {
        // Integer.MIN_VALUE marks the profile. getPhoneNumber and getContactThumbnail ignore the
        // id when isUser is true.
        int contactId = Integer.MIN_VALUE;
        if (!isUser) {
            int contactIdColumn = nameCursor.getColumnIndex(Phone.CONTACT_ID);
            contactId = nameCursor.getInt(contactIdColumn);
        }

        // The profile cursor uses the Profile display-name column; contact rows use
        // StructuredName's.
        int nameColumn = nameCursor.getColumnIndex(
            (isUser) ? ContactsContract.Profile.DISPLAY_NAME : StructuredName.DISPLAY_NAME);
        int addressColumn = addressCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
        int addressLabelColumn = addressCursor.getColumnIndex(StructuredPostal.LABEL);
        int addressTypeColumn = addressCursor.getColumnIndex(StructuredPostal.TYPE);

        return new Contact(
            this,
            contactId,
            isUser,
            nameCursor.getString(nameColumn),
            addressCursor.getString(addressColumn),
            StructuredPostal.getTypeLabel(
                mMapResources.getResources(),
                addressCursor.getInt(addressTypeColumn),
                addressCursor.getString(addressLabelColumn)).toString()
        );
    }

    /**
     * Gets the phone number of the contact from the contact ID
     * @param contactId
     *   the ID of the contact
     * @param isUser
     *   whether or not the contact is the user (if the contact ID should not be used in the query)
     * @return the primary phone number of the contact
     */
    public String getPhoneNumber(int contactId, boolean isUser) {
        final String[] PHONE_PROJECTION = new String[] {
            Phone.NUMBER
        };
        final String PHONE_SORT_ORDER = null;

        String phone_selection = null;
        String[] phone_selection_args = null;
        if (!isUser) {
            phone_selection = Phone.CONTACT_ID + " = ?"
                    + " AND "
                    + ContactsContract.Data.MIMETYPE + " = ?";

            phone_selection_args = new String[] {
                Integer.valueOf(contactId).toString(),
                Phone.CONTENT_ITEM_TYPE
            };
        } else {
            phone_selection = ContactsContract.Data.MIMETYPE + " = ?";

            phone_selection_args = new String[] {
                Phone.CONTENT_ITEM_TYPE
            };
        }

        Cursor phoneCursor = null;
        String primaryPhone = null;

        try {
            phoneCursor = this.mAppContext.getContentResolver().query(
                isUser ? Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "/data")
                       : ContactsContract.Data.CONTENT_URI,
                PHONE_PROJECTION,
                phone_selection,
                phone_selection_args,
                PHONE_SORT_ORDER);
            // Only the first row is read. With no sort order, which number comes first is up to
            // the provider. Returns null when there is no phone row.
            if (phoneCursor.moveToNext()) {
                int phoneColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
                primaryPhone = phoneCursor.getString(phoneColumn);
            }
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        return primaryPhone;
    }

    /**
     * Builds a display-name LIKE clause. It matches names that start with the query or have a word
     * starting with it. Two words get four patterns that allow other words between them.
     */
    private static String getNameSelection(String[] splitInput, boolean isUserQuery) {
        String selection = isUserQuery ? ContactsContract.Profile.DISPLAY_NAME : StructuredName.DISPLAY_NAME;

        if (splitInput.length == 1 || splitInput.length > 2) {
            selection = "( " + selection
                    + " LIKE ? "
                    + "OR "
                    + selection
                    + " LIKE ? "
                    + ")" + (isUserQuery ? "" : " AND " + ContactsContract.Data.MIMETYPE + " = ?");

            return selection;

        } else if (splitInput.length == 2) {
            selection = "( " + selection
                    + " LIKE ? "
                    + "OR "
                    + selection
                    + " LIKE ? "
                    + "OR "
                    + selection
                    + " LIKE ? "
                    + "OR "
                    + selection
                    + " LIKE ? "
                    + ")" + (isUserQuery ? "" : " AND " + ContactsContract.Data.MIMETYPE + " = ?");
            return selection;
        } else {
            return null;
        }
    }

    /**
     * Example: "ann lee" gives "ann lee%", "ann % lee%", "% ann lee%" and "% ann % lee%", which
     * match "Ann Lee", "Ann Marie Lee" and "Dr Ann Lee". "lee" gives "lee%" and "% lee%", which
     * match "Ann Lee" but not "Kalee".
     */
    private static String[] getNameSelectionArgs(String query, boolean isUserQuery) {
        if (query == null) {
            return null;
        }

        String[] names = query.trim().split(" ");
        String trimmedQuery = query.trim();

        if (isUserQuery) {
            // populate query string args
            if (names.length == 1 || names.length > 2) {
                return new String[] {
                        trimmedQuery + "%",
                        "% " + trimmedQuery + "%"
                };

            } else if (names.length == 2) {
                return new String[] {
                        names[0] + " " + names[1] + "%",
                        names[0] + " % " + names[1] + "%",
                        "% " + names[0] + " " + names[1] + "%",
                        "% " + names[0] + " % " + names[1] + "%"
                };
            } else {
                return null;
            }
        } else {
            // populate query string args
            if (names.length == 1 || names.length > 2) {
                // The MIMETYPE value must stay last to fill the trailing "AND mimetype = ?" of the
                // contact selection.
                return new String[] {
                        trimmedQuery + "%",
                        "% " + trimmedQuery + "%",
                        StructuredName.CONTENT_ITEM_TYPE
                };

            } else if (names.length == 2) {
                return new String[] {
                        names[0] + " " + names[1] + "%",
                        names[0] + " % " + names[1] + "%",
                        "% " + names[0] + " " + names[1] + "%",
                        "% " + names[0] + " % " + names[1] + "%",
                        StructuredName.CONTENT_ITEM_TYPE
                };
            } else {
                return null;
            }
        }
    }

    /**
     * Gets the contact image thumbnail from the contact ID
     * @param contactId
     *   the ID of the contact
     * @param isUser
     *   whether or not the contact is the user (if the contact ID should not be used in the query)
     * @return the thumbnail bitmap of the contact
     * NOTE: If the contact is the user, the contactId passed in will be Integer.MIN_VALUE (set in getContactHelper)
     */
    public Bitmap getContactThumbnail(int contactId, boolean isUser) {
        Uri contactUri = null;
        // For the profile, contactId is ignored and the profile's thumbnail URI is used.
        if (isUser){
            contactUri = ContactsContract.Profile.CONTENT_URI;
        } else {
            contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        }
        // The stream is null when the contact has no photo. Decoding happens on the calling
        // thread.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(mAppContext.getContentResolver(), contactUri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more to do once the bitmap is decoded
            }
        }
    }
}
