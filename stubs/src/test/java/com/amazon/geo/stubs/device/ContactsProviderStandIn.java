// Stand-in for the device's contacts provider (ContactsContract), which Robolectric lacks.
package com.amazon.geo.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider (ContactsContract), which Robolectric lacks: raw
 * contacts, the user's own profile, and their data rows (names, phone numbers, postal addresses),
 * kept in an in-memory database. One raw contact per contact; a contact's display name is its
 * structured name. Answers the URIs the app uses: data, data/postals, profile, profile/data and
 * profile/raw_contacts (raw_contacts for adding other people), and contacts/#/photo (none has one).
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final int DATA = 1;
    private static final int POSTALS = 2;
    private static final int PROFILE = 3;
    private static final int PROFILE_DATA = 4;
    private static final int PROFILE_RAW_CONTACTS = 5;
    private static final int RAW_CONTACTS = 6;
    private static final int CONTACT_PHOTO = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "profile", PROFILE);
        MATCHER.addURI(ContactsContract.AUTHORITY, "profile/data", PROFILE_DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    /**
     * Only a structured-name row gives a display name, and with none the name is null; the
     * device's provider falls back to a nickname, email address or phone number instead.
     */
    private static final String DISPLAY_NAME = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id"
            + " = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "')";
    private static final String DATA_VIEW = "(SELECT d.*, r.contact_id AS contact_id, r.is_profile"
            + " AS is_profile, " + DISPLAY_NAME + " AS display_name FROM data d JOIN raw_contacts r"
            + " ON r._id = d.raw_contact_id WHERE r.deleted = 0)";
    private static final String CONTACTS_VIEW = "(SELECT r.contact_id AS _id, r.is_profile AS"
            + " is_profile, " + DISPLAY_NAME + " AS display_name FROM raw_contacts r WHERE r.deleted"
            + " = 0)";

    private SQLiteDatabase mDatabase;

    /** Makes this the device's contacts provider, empty. */
    public static void install() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        mDatabase.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, is_profile INTEGER, deleted INTEGER DEFAULT 0, dirty INTEGER,"
                + " account_type TEXT, account_name TEXT)");
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT" + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final int match = MATCHER.match(uri);
        final String table;
        String where;
        switch (match) {
            case DATA:
            case POSTALS:
            case PROFILE_DATA:
                table = DATA_VIEW;
                where = "is_profile = " + (match == PROFILE_DATA ? 1 : 0);
                if (match == POSTALS) {
                    where += " AND mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
                }
                break;
            case PROFILE:
                table = CONTACTS_VIEW;
                where = "is_profile = 1";
                break;
            case PROFILE_RAW_CONTACTS:
                table = "raw_contacts";
                where = "is_profile = 1";
                break;
            case CONTACT_PHOTO:
                // No contact has a photo.
                return new MatrixCursor(projection == null ? new String[0] : projection);
            default:
                throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        final String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        final Cursor cursor = mDatabase.rawQuery("SELECT " + columns + " FROM " + table + " WHERE "
                + where + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder),
                selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = MATCHER.match(uri);
        final long id;
        if (match == PROFILE_RAW_CONTACTS || match == RAW_CONTACTS) {
            final ContentValues row = new ContentValues(values);
            row.put("is_profile", match == PROFILE_RAW_CONTACTS ? 1 : 0);
            id = mDatabase.insert("raw_contacts", null, row);
            mDatabase.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?",
                    new Object[] { id });
        } else if (match == DATA || match == PROFILE_DATA) {
            id = mDatabase.insert("data", null, withFormattedAddress(values));
        } else {
            throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = mDatabase.update("data", withFormattedAddress(values),
                dataRows(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = mDatabase.delete("data", dataRows(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    /**
     * A postal row written without its formatted address gets one made from its parts, as the
     * device's provider does: street, then "city, region postcode", then country, one a line.
     */
    private static ContentValues withFormattedAddress(ContentValues values) {
        // Only a street or city makes a formatted address here; the device's provider also makes
        // one from any other part, such as a postcode alone, and copies a formatted address
        // written without parts into the street.
        if (values.containsKey(StructuredPostal.FORMATTED_ADDRESS)
                || !(values.containsKey(StructuredPostal.STREET) || values.containsKey(StructuredPostal.CITY))) {
            return values;
        }
        final StringBuilder area = new StringBuilder();
        for (String key : new String[] { StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE }) {
            final String part = values.getAsString(key);
            if (!TextUtils.isEmpty(part)) {
                area.append(area.length() == 0 ? "" : key.equals(StructuredPostal.REGION) ? ", " : " ")
                        .append(part);
            }
        }
        final StringBuilder formatted = new StringBuilder();
        for (String line : new String[] { values.getAsString(StructuredPostal.STREET), area.toString(),
                values.getAsString(StructuredPostal.COUNTRY) }) {
            if (!TextUtils.isEmpty(line)) {
                formatted.append(formatted.length() == 0 ? "" : "\n").append(line);
            }
        }
        final ContentValues result = new ContentValues(values);
        result.put(StructuredPostal.FORMATTED_ADDRESS, formatted.toString());
        return result;
    }

    /** The data rows of the URI's kind (profile or not) that the selection names. */
    private static String dataRows(Uri uri, String selection) {
        final int match = MATCHER.match(uri);
        // Only data rows can be updated or deleted; the device's provider also takes raw-contact
        // URIs, where a deleted raw contact is marked as deleted rather than refused with an
        // exception.
        if (match != DATA && match != PROFILE_DATA) {
            throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        return "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE is_profile = "
                + (match == PROFILE_DATA ? 1 : 0) + ")"
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "/data"), null);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device's provider gives each URI its MIME type, such as the
        // directory type for data rows.
        return null;
    }
}
