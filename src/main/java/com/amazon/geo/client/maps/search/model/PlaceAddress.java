/*
 * Wraps an Android Address, checks that it is usable, and derives a street name and street number
 * from it through StreetNumber when it is constructed. The address can be carried in a Parcel or
 * converted to and from JSON. For JSON, a static table maps each JSON field name to a mapper that
 * both reads that field into an Address and writes it back out. parseField looks up one name in
 * that table, and generate walks every entry. toJson writes three locale fields ahead of the
 * address fields, and JSON_CREATOR reads those three back in the same order before building the
 * object from the rest. Equality and hashing cover the address fields plus the two derived fields.
 */
package com.amazon.geo.client.maps.search.model;

import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.datasource.MultilineAddressMarshal;
import com.amazon.geo.client.maps.util.FieldMapper;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonMappable;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.StreetNumber;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An address describes how to locate a specific point on a map. Meant to be a parallel of
 * Android's Address class.
 * <p>
 * This class is a wrapper of an {@link Address}, and additionally derives the street name and
 * street number from it.
 */
public class PlaceAddress implements Parcelable, Jsonable, JsonMappable {
    /**
     * Used as the tag for the error logs in fromJsonString and toJsonString, and handed to the
     * construction checks in checkAddress.
     */
    private static final String TAG = MapsLog.getTag(PlaceAddress.class);
    /**
     * Rebuilds instances through the private Parcel constructor, which restores the derived fields
     * as written and does not run checkAddress or constructStreetUnit.
     */
    public static final Parcelable.Creator<PlaceAddress> CREATOR =
            new Parcelable.Creator<PlaceAddress>() {
                public PlaceAddress createFromParcel(Parcel in) {
                    return new PlaceAddress(in);
                }

                public PlaceAddress[] newArray(int size) {
                    return new PlaceAddress[size];
                }
            };
    /**
     * One shared instance serves the AddressLine mapper in both directions, so all address lines
     * travel as a single JSON string field rather than as an array.
     */
    private static final MultilineAddressMarshal sAddressMarshal = new MultilineAddressMarshal();

    /**
     * Held by reference: the Address passed to the public constructor is the same object that
     * getAndroidAddress returns and that the package-private setters change, so changes made
     * elsewhere show through every delegating getter.
     */
    private final Address mAddress;
    /**
     * Set only by constructStreetUnit or the Parcel constructor, and null when StreetNumber.from
     * yields nothing; the setters below never recompute it, so it reflects the address at
     * construction time.
     */
    private String mStreetName;
    /**
     * Filled from StreetNumber.getStreetNumber, with the same lifecycle and null rule as
     * mStreetName.
     */
    private String mUnit;

    static {
        // Each parse branch below leaves the Address untouched when the JSON value is null, so an
        // explicit null reads back as the Address default. Extras and the locale are not in this
        // table; the locale is handled by toJson and JSON_CREATOR instead.
        final Map<String, FieldMapper<Address>> tmpParsers =
                new HashMap<String, FieldMapper<Address>>(15);
        // Outgoing, the marshal turns every address line into one string. Incoming, that string is
        // wrapped in a StringReader and unmarshalled with the target Address handed over.
        tmpParsers.put("AddressLine", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    Reader r = new StringReader(parser.getText());
                    sAddressMarshal.unmarshalAddressLines(r, result);
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("AddressLine",
                        sAddressMarshal.marshalAddressLinesToString(object));
            }
        });

        tmpParsers.put("AdminArea", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setAdminArea(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("AdminArea", object.getAdminArea());
            }
        });

        tmpParsers.put("CountryCode", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setCountryCode(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("CountryCode", object.getCountryCode());
            }
        });

        tmpParsers.put("CountryName", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setCountryName(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("CountryName", object.getCountryName());
            }
        });

        tmpParsers.put("FeatureName", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setFeatureName(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("FeatureName", object.getFeatureName());
            }
        });

        // getDoubleValue expects a JSON number token here. On Android's Address, setLatitude also
        // marks the latitude as present, which checkAddress later requires.
        tmpParsers.put("Latitude", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setLatitude(parser.getDoubleValue());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeNumberField("Latitude", object.getLatitude());
            }
        });

        tmpParsers.put("Locality", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setLocality(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("Locality", object.getLocality());
            }
        });

        // Same rule as Latitude: the value must be numeric, and setting it marks the longitude as
        // present for checkAddress.
        tmpParsers.put("Longitude", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setLongitude(parser.getDoubleValue());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeNumberField("Longitude", object.getLongitude());
            }
        });

        tmpParsers.put("Phone", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setPhone(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("Phone", object.getPhone());
            }
        });

        tmpParsers.put("PostalCode", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setPostalCode(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("PostalCode", object.getPostalCode());
            }
        });

        tmpParsers.put("Premises", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setPremises(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("Premises", object.getPremises());
            }
        });

        tmpParsers.put("SubAdminArea", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setSubAdminArea(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("SubAdminArea", object.getSubAdminArea());
            }
        });

        tmpParsers.put("SubLocality", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setSubLocality(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("SubLocality", object.getSubLocality());
            }
        });

        tmpParsers.put("SubThoroughfare", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setSubThoroughfare(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("SubThoroughfare", object.getSubThoroughfare());
            }
        });

        tmpParsers.put("Thoroughfare", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setThoroughfare(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("Thoroughfare", object.getThoroughfare());
            }
        });

        tmpParsers.put("Url", new FieldMapper<Address>() {
            @Override
            public void parse(JsonParser parser, Address result) throws IOException {
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    result.setUrl(parser.getText());
                }
            }

            @Override
            public void generate(JsonGenerator generator, Address object) throws IOException {
                generator.writeStringField("Url", object.getUrl());
            }
        });

        // Wrapped read-only so that neither parsing nor generating can alter the shared table.
        // Because the backing map is a HashMap, generate emits fields in HashMap iteration order,
        // not in the order of the put calls above. Assigning the field before its declaration is
        // legal here because it is a write, not a read.
        sFieldParsers = Collections.unmodifiableMap(tmpParsers);
    }

    /**
     * Keyed by the exact, case-sensitive JSON field name; parseField treats any name missing from
     * it as unknown.
     */
    private static final Map<String, FieldMapper<Address>> sFieldParsers;

    /**
     * The {@link Jsonable.Creator} for this class.
     */
    public static final Jsonable.Creator<PlaceAddress> JSON_CREATOR =
            new Jsonable.Creator<PlaceAddress>() {
                // Three successive getText(true) calls must yield language, country and variant in
                // the order toJson writes them, so the two methods have to change together.
                @Override
                public PlaceAddress createFromJson(MapsJsonParser parser)
                        throws JsonParseException, IOException {
                    final String language = parser.getText(true);
                    final String country = parser.getText(true);
                    final String variant = parser.getText(true);

                    // The parser is then no longer on START_OBJECT or null, so the constructor
                    // takes its mid-object branch and reads the remaining fields; false leaves
                    // closing the parser to the caller.
                    return new PlaceAddress(parser, false, new Locale(language, country, variant));
                }
            };

    /**
     * Constructs a PlaceAddress object from an {@link Address Address} object.
     */
    public PlaceAddress(Address _address) {
        // The caller's Address is kept as is, not copied.
        mAddress = _address;
        // Rejects an address without coordinates or with a null inner address line before deriving
        // the street fields.
        constructStreetUnit(mAddress);
    }

    /**
     * Construct the object from JsonParser
     * @param _close whether the parser is closed after parsing a complete object
     */
    public PlaceAddress(JsonParser _parser, boolean _close) throws IOException {
        // Used by fromJsonString, where the JSON carries no locale fields, so the process default
        // locale is attached to the Address.
        this(_parser, _close, Locale.getDefault());
    }

    /**
     * Construct the object from JsonParser with the locale
     * @param _close whether the parser is closed after parsing a complete object
     */
    public PlaceAddress(JsonParser _parser, boolean _close, Locale _locale)
            throws IOException {
        // Every field read from JSON is written into this fresh Address, which already carries the
        // given locale.
        mAddress = new Address(_locale);

        // Three cases, chosen by the current token. A null token (nothing read yet) or
        // START_OBJECT goes to JensonUtils, which is handed this object. Any other token means the
        // parser already sits inside an object, as after JSON_CREATOR has consumed the locale
        // fields, so the remaining fields are read directly up to END_OBJECT.
        final JsonToken firstToken = _parser.getCurrentToken();
        if (firstToken != null && firstToken != JsonToken.START_OBJECT) {
            parseWithoutStartObject(_parser);
        } else if (_close) {
            JensonUtils.parseAndClose(_parser, this);
        } else {
            JensonUtils.parse(_parser, this);
        }

        // Runs only after every field is in, because checkAddress needs both coordinates and
        // StreetNumber reads the finished address. A JSON object lacking Latitude or Longitude
        // therefore fails here, not while parsing.
        constructStreetUnit(mAddress);
    }

    /**
     * Returns null after logging when the text is not valid JSON or reading fails. A null argument
     * makes StringReader throw NullPointerException, which is not caught here.
     */
    public static PlaceAddress fromJsonString(String data) {
        final JsonFactory jsonFactory =
                GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
        try {
            // A fresh parser has no current token, so the constructor takes the JensonUtils branch
            // and, with true, closes the parser.
            final JsonParser parser = jsonFactory.createJsonParser(new StringReader(data));
            return new PlaceAddress(parser, true);
        } catch (JsonParseException e) {
            MapsLog.error(TAG, "JsonParseException in fromJsonString", e);
        } catch (IOException e) {
            MapsLog.error(TAG, "IOException in fromJsonString", e);
        }
        return null;
    }

    /**
     * Never returns null: on IOException it logs and returns whatever had already reached the
     * writer, which may be empty or partial JSON.
     */
    public static String toJsonString(PlaceAddress data) {
        final Writer strWriter = new StringWriter();
        final JsonFactory jsonFactory =
                GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
        try {
            // The generator writes into strWriter, so the toString below reads whatever
            // JensonUtils produced through it.
            final JsonGenerator g = jsonFactory.createJsonGenerator(strWriter);
            JensonUtils.generateAndClose(g, data);
        } catch (IOException e) {
            MapsLog.error(TAG, "IOException when generating PlaceAddress Json String", e);
        }
        return strWriter.toString();
    }

    /** Returns an {@link Locale Locale} object for this address. */
    public Locale getLocale() {
        return mAddress.getLocale();
    }

    /**
     * Returns the largest index currently in use to specify an address line.
     * If no address lines are specified, -1 is returned.
     */
    public int getMaxAddressLineIndex() {
        return mAddress.getMaxAddressLineIndex();
    }

    /**
     * Returns a line of the address numbered by the given index
     * (starting at 0), or null if no such line is present.
     *
     * @param index the index of the line to return
     */
    public String getAddressLine(int index) {
        return mAddress.getAddressLine(index);
    }

    /**
     * Returns the feature name of the address, for example, "Golden Gate Bridge",
     * or null if it is unknown
     */
    public String getFeatureName() {
        return mAddress.getFeatureName();
    }

    /**
     * Returns the administrative area name of the address, for example, "CA",
     * or null if it is unknown
     */
    public String getAdminArea() {
        return mAddress.getAdminArea();
    }

    /**
     * Returns the sub-administrative area name of the address, for example,
     * "Santa Clara County", or null if it is unknown
     */
    public String getSubAdminArea() {
        return mAddress.getSubAdminArea();
    }

    /**
     * Returns the locality of the address, for example "Mountain View",
     * or null if it is unknown.
     */
    public String getLocality() {
        return mAddress.getLocality();
    }

    /**
     * Returns the sub-Locality of this address, for example the name of a
     * neighborhood, or null if it is unknown.
     */
    public String getSubLocality() {
        return mAddress.getSubLocality();
    }

    /**
     * Returns the thoroughfare name of the address, for example "1600
     * Ampitheatre Parkway", or null if it is unknown.
     */
    public String getThoroughfare() {
        return mAddress.getThoroughfare();
    }

    /**
     * Returns the sub-thoroughfare name of the address, for example "1600".
     *
     * Note: Result might be NULL.
     */
    public String getSubThoroughfare() {
        return mAddress.getSubThoroughfare();
    }

    /**
     * Returns the street name of the address, for example "Amphitheatre Parkway".
     *
     * Note: Result might be NULL.
     */
    public String getStreetName() {
        // Unlike most getters, this value comes from the derived field, not from the Address.
        return mStreetName;
    }

    /**
     * Returns the street number of the address, for example "1600".
     *
     * Note: Result might be NULL.
     */
    public String getUnit() {
        // Despite the name, this holds the street number that StreetNumber extracted, not a suite
        // or premises value.
        return mUnit;
    }

    /**
     * Returns the description of the building as seen on most mailing addresses, for example Suite
     * 1, Building B, or null if it is unknown
     */
    public String getPremises() {
        return mAddress.getPremises();
    }

    /**
     * Returns the postal/equivalent code for the address, for example "94110",
     * or null if it is unknown
     */
    public String getPostalCode() {
        return mAddress.getPostalCode();
    }

    /**
     * Returns the ISO 3166 2-letter country code for the address, for example "US",
     * or null if it is unknown
     */
    public String getCountryCode() {
        return mAddress.getCountryCode();
    }

    /** Returns the localized country name for the address, for example "Iceland" */
    public String getCountryName() {
        return mAddress.getCountryName();
    }

    /**
     * Returns true if a latitude has been assigned to this address, else false
     */
    public boolean hasLatitude() {
        return mAddress.hasLatitude();
    }

    /**
     * Returns the latitude for this address
     */
    public double getLatitude() {
        return mAddress.getLatitude();
    }

    /**
     * Returns true if a longitude has been assigned to this address, else false
     */
    public boolean hasLongitude() {
        return mAddress.hasLongitude();
    }

    /**
     * Returns the longitude for this address
     */
    public double getLongitude() {
        return mAddress.getLongitude();
    }

    /**
     * Returns the phone number of this address, for example a static phone number or
     * the phone number of the business represented by this address, or null if it is unknown
     */
    public String getPhone() {
        return mAddress.getPhone();
    }

    /**
     * Returns a well-formed URL for this address, for example a static page describing
     * the location or the business home page of the business represented by this address,
     * or null if it is unknown
     */
    public String getUrl() {
        return mAddress.getUrl();
    }

    /**
     * Returns a bundle containing any additional extra information returned by the
     * Service Provider.
     * @return a Bundle, may be null
     */
    public Bundle getExtras() {
        return mAddress.getExtras();
    }

    /**
     * Returns the Android Address object which this PlaceAddress object wraps.
     *
     * @return Android Address object
     */
    public Address getAndroidAddress() {
        // Returns the wrapped instance itself. Changes made through it alter this PlaceAddress but
        // do not refresh getStreetName or getUnit.
        return mAddress;
    }

    /**
     * These package-private setters write straight through to mAddress. They run neither
     * checkAddress nor constructStreetUnit, so the derived street name and unit keep their earlier
     * values.
     */
    void setAddressLine(int index, String line) {
        mAddress.setAddressLine(index, line);
    }

    void setAdminArea(String adminArea) {
        mAddress.setAdminArea(adminArea);
    }

    void setCountryCode(String countryCode) {
        mAddress.setCountryCode(countryCode);
    }

    void setCountryName(String countryName) {
        mAddress.setCountryName(countryName);
    }

    void setExtras(Bundle extras) {
        mAddress.setExtras(extras);
    }

    void setFeatureName(String featureName) {
        mAddress.setFeatureName(featureName);
    }

    void setLatitude(double latitude) {
        mAddress.setLatitude(latitude);
    }

    void setLongitude(double longitude) {
        mAddress.setLongitude(longitude);
    }

    void setPhone(String phone) {
        mAddress.setPhone(phone);
    }

    void setPostalCode(String postalCode) {
        mAddress.setPostalCode(postalCode);
    }

    void setPremises(String premises) {
        mAddress.setPremises(premises);
    }

    void setSubAdminArea(String subAdminArea) {
        mAddress.setSubAdminArea(subAdminArea);
    }

    void setSubLocality(String subLocality) {
        mAddress.setSubLocality(subLocality);
    }

    void setSubThoroughfare(String subThoroughfare) {
        mAddress.setSubThoroughfare(subThoroughfare);
    }

    void setThoroughfare(String thoroughfare) {
        mAddress.setThoroughfare(thoroughfare);
    }

    void setUrl(String url) {
        mAddress.setUrl(url);
    }

    @Override
    public String toString() {
        // Delegates to Address, so the derived street name and unit do not appear in the text.
        return mAddress.toString();
    }

    @Override
    public int hashCode() {
        // Each field folds in as result = 7 * result + h, with nulls counting as 0 and booleans as
        // 1231 or 1237. For example, starting at 1, a null admin area gives 7 * 1 + 0 = 7; a
        // country code of "US", whose hashCode is 85 * 31 + 83 = 2718, then gives 7 * 7 + 2718 =
        // 2767.
        final int prime = 7;
        int result = 1;
        result = prime * result + ((getAdminArea() == null) ? 0 : getAdminArea().hashCode());
        result = prime * result + ((getCountryCode() == null) ? 0 : getCountryCode().hashCode());
        result = prime * result + ((getCountryName() == null) ? 0 : getCountryName().hashCode());
        result = prime * result + ((getExtras() == null) ? 0 : getExtras().hashCode());
        result = prime * result + ((getFeatureName() == null) ? 0 : getFeatureName().hashCode());
        result = prime * result + (hasLatitude() ? 1231 : 1237);
        result = prime * result + (!hasLongitude() ? 1237 : 1231);
        // Only the address line count enters the hash, not the line text. Equal objects share the
        // same maximum index, so they still hash alike.
        result = prime * result + getMaxAddressLineIndex();
        result = prime * result + ((getPhone() == null) ? 0 : getPhone().hashCode());
        result = prime * result + ((getPostalCode() == null) ? 0 : getPostalCode().hashCode());
        result = prime * result + ((getPremises() == null) ? 0 : getPremises().hashCode());
        result = prime * result
                + ((getSubAdminArea() == null) ? 0 : getSubAdminArea().hashCode());
        result = prime * result
                + ((getSubLocality() == null) ? 0 : getSubLocality().hashCode());
        result = prime * result
                + ((getSubThoroughfare() == null) ? 0 : getSubThoroughfare().hashCode());
        result = prime * result
                + ((getThoroughfare() == null) ? 0 : getThoroughfare().hashCode());
        result = prime * result
                + ((mStreetName == null) ? 0 : mStreetName.hashCode());
        result = prime * result + ((mUnit == null) ? 0 : mUnit.hashCode());
        result = prime * result + ((getUrl() == null) ? 0 : getUrl().hashCode());
        result = prime * result + ((getFeatureName() == null) ? 0 : getFeatureName().hashCode());
        // Coordinate bits are folded in only when present, matching equals, which compares the
        // values only when both sides have them. The upper and lower 32 bits are XORed together,
        // as Double.hashCode does.
        if (hasLatitude()) {
            long temp;
            temp = Double.doubleToLongBits(getLatitude());
            result = prime * result + (int) (temp ^ (temp >>> 32));
        }
        result = prime * result + ((getLocale() == null) ? 0 : getLocale().hashCode());
        result = prime * result + ((getLocality() == null) ? 0 : getLocality().hashCode());
        if (hasLongitude()) {
            long temp;
            temp = Double.doubleToLongBits(getLongitude());
            result = prime * result + (int) (temp ^ (temp >>> 32));
        }
        return result;
    }

    /**
     * Private constructor used for parcelable
     */
    private PlaceAddress(final Parcel in) {
        // Read with the framework class loader that loaded Address. The next two reads restore the
        // derived fields exactly as written, with no checkAddress run.
        mAddress = in.readParcelable(Address.class.getClassLoader());
        mStreetName = in.readString();
        mUnit = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order (address, street name, unit) must stay in step with the private Parcel
        // constructor, which reads positionally.
        dest.writeParcelable(mAddress, flags);
        dest.writeString(mStreetName);
        dest.writeString(mUnit);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PlaceAddress other = (PlaceAddress) obj;

        // Compare just the address lines
        final int maxAddrLineIndex = getMaxAddressLineIndex();
        if (maxAddrLineIndex == other.getMaxAddressLineIndex()) {
            for (int i = 0; i <= maxAddrLineIndex; i++) {
                final String line = getAddressLine(i);
                if (line == null ? other.getAddressLine(i) != null
                        : !line.equals(other.getAddressLine(i))) {
                    return false;
                }
            }
        }

        if (getAdminArea() == null) {
            if (other.getAdminArea() != null) {
                return false;
            }
        } else if (!getAdminArea().equals(other.getAdminArea())) {
            return false;
        }
        if (getCountryCode() == null) {
            if (other.getCountryCode() != null) {
                return false;
            }
        } else if (!getCountryCode().equals(other.getCountryCode())) {
            return false;
        }
        if (getCountryName() == null) {
            if (other.getCountryName() != null) {
                return false;
            }
        } else if (!getCountryName().equals(other.getCountryName())) {
            return false;
        }
        if (getExtras() == null) {
            if (other.getExtras() != null) {
                return false;
            }
        } else if (!getExtras().equals(other.getExtras())) {
            return false;
        }
        if (getFeatureName() == null) {
            if (other.getFeatureName() != null) {
                return false;
            }
        } else if (!getFeatureName().equals(other.getFeatureName())) {
            return false;
        }
        // The presence flags are checked first, so the value comparisons below only need to look
        // at this object's own flag.
        if (hasLatitude() != other.hasLatitude()) {
            return false;
        }
        if (hasLongitude() != other.hasLongitude()) {
            return false;
        }
        // doubleToLongBits compares exact bit patterns: NaN equals NaN, while 0.0 and -0.0 differ,
        // consistent with the bit folding in hashCode.
        if (hasLatitude()
                && Double.doubleToLongBits(getLatitude()) != Double
                        .doubleToLongBits(other.getLatitude())) {
            return false;
        }
        if (getLocale() == null) {
            if (other.getLocale() != null) {
                return false;
            }
        } else if (!getLocale().equals(other.getLocale())) {
            return false;
        }
        if (getLocality() == null) {
            if (other.getLocality() != null) {
                return false;
            }
        } else if (!getLocality().equals(other.getLocality())) {
            return false;
        }
        if (hasLongitude()
                && Double.doubleToLongBits(getLongitude()) != Double
                        .doubleToLongBits(other.getLongitude())) {
            return false;
        }
        if (getMaxAddressLineIndex() != other.getMaxAddressLineIndex()) {
            return false;
        }

        if (getPhone() == null) {
            if (other.getPhone() != null) {
                return false;
            }
        } else if (!getPhone().equals(other.getPhone())) {
            return false;
        }
        if (getPostalCode() == null) {
            if (other.getPostalCode() != null) {
                return false;
            }
        } else if (!getPostalCode().equals(other.getPostalCode())) {
            return false;
        }
        if (getPremises() == null) {
            if (other.getPremises() != null) {
                return false;
            }
        } else if (!getPremises().equals(other.getPremises())) {
            return false;
        }
        if (getSubAdminArea() == null) {
            if (other.getSubAdminArea() != null) {
                return false;
            }
        } else if (!getSubAdminArea().equals(other.getSubAdminArea())) {
            return false;
        }
        if (getSubLocality() == null) {
            if (other.getSubLocality() != null) {
                return false;
            }
        } else if (!getSubLocality().equals(other.getSubLocality())) {
            return false;
        }
        if (getSubThoroughfare() == null) {
            if (other.getSubThoroughfare() != null) {
                return false;
            }
        } else if (!getSubThoroughfare().equals(other.getSubThoroughfare())) {
            return false;
        }
        if (getThoroughfare() == null) {
            if (other.getThoroughfare() != null) {
                return false;
            }
        } else if (!getThoroughfare().equals(other.getThoroughfare())) {
            return false;
        }
        // The derived fields are compared as well; they can differ from what the Address would now
        // yield after setters or an outside change to the wrapped Address.
        if (mStreetName == null) {
            if (other.mStreetName != null) {
                return false;
            }
        } else if (!mStreetName.equals(other.mStreetName)) {
            return false;
        }
        if (mUnit == null) {
            if (other.mUnit != null) {
                return false;
            }
        } else if (!mUnit.equals(other.mUnit)) {
            return false;
        }
        if (getUrl() == null) {
            if (other.getUrl() != null) {
                return false;
            }
        } else if (!getUrl().equals(other.getUrl())) {
            return false;
        }

        return true;
    }

    @Override
    public void parseField(final String fieldName, final JsonParser parser,
            boolean ignoreUnknowns) throws IOException {
        // The parser already sits on this field's value token, so the mapper reads it in place.
        FieldMapper<Address> fieldMapper = sFieldParsers.get(fieldName);

        if (fieldMapper != null) {
            fieldMapper.parse(parser, mAddress);
        } else if (ignoreUnknowns) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY
                    || parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parser.skipChildren();
            }
        } else {
            throw new IOException("Expected PlaceAddress " + fieldName + " is not found!");
        }
    }

    @Override
    public void parse(JsonParser jsonParser) throws IOException {
        final JsonToken firstToken = jsonParser.getCurrentToken();
        // The caller must already have advanced the parser onto the object's opening token.
        if (firstToken != JsonToken.START_OBJECT) {
            throw new IOException("Expected BookmarksData data to start with an object");
        }
        parseWithoutStartObject(jsonParser);
    }

    private void parseWithoutStartObject(JsonParser jsonParser) throws JsonParseException,
            IOException {
        // Each pass steps onto a FIELD_NAME, takes its name, steps onto the value and hands it to
        // parseField with ignoreUnknowns false, so any field missing from sFieldParsers aborts the
        // parse. For example, {"Locality":"X","Latitude":1.5} sets the locality to X, then the
        // latitude to 1.5, and the loop stops at END_OBJECT.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            // Focusing on the current field, next token should be its value
            final String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(fieldName, jsonParser, false);
        }
    }

    @Override
    public void generate(JsonGenerator jsonGenerator) throws IOException {
        // Writes all sixteen mapped fields on every call, including null ones, in HashMap order.
        // No START_OBJECT or END_OBJECT is written here, so the caller frames the object.
        for (String fieldName : sFieldParsers.keySet()) {
            FieldMapper<Address> fieldParser = sFieldParsers.get(fieldName);
            fieldParser.generate(jsonGenerator, mAddress);
        }
    }

    private void constructStreetUnit(Address address) {
        // Validation comes first, so StreetNumber.from never sees a null or coordinate-less
        // address.
        checkAddress(address);
        final StreetNumber streetNumber = StreetNumber.from(address);

        // When nothing can be derived, both fields are cleared together rather than left at
        // earlier values.
        if (streetNumber == null) {
            this.mStreetName = null;
            this.mUnit = null;
        } else {
            this.mStreetName = streetNumber.getStreetName();
            this.mUnit = streetNumber.getStreetNumber();
        }
    }

    /**
     * Checks if the address contains all the necessary field.
     */
    private static void checkAddress(Address address) {
        // A null address or a missing coordinate is handed to the
        // IllegalConstructionAttemptException helpers, tagged with TAG, before any field is read.
        IllegalConstructionAttemptException.checkNonNull(address, "address", TAG);
        IllegalConstructionAttemptException.checkTrue(address.hasLatitude(), "address.hasLatitude()", TAG);
        IllegalConstructionAttemptException.checkTrue(address.hasLongitude(), "address.hasLongitude()", TAG);

        // Each address line below getMaxAddressLineIndex() must be non-null.
        for (int i = 0; i < address.getMaxAddressLineIndex(); i ++) {
            if (address.getAddressLine(i) == null) {
                // Locale.US keeps the formatted index in plain ASCII digits regardless of the
                // device locale.
                final String msg = 
                        String.format(Locale.US, 
                                        "address line at i = %d is null", i);
                throw new IllegalConstructionAttemptException(msg);
            }
        }
    }

    @Override
    public void toJson(MapsJsonGenerator gen) throws JsonGenerationException, IOException {
        // For the Locale
        final Locale locale = getLocale();
        // The locale fields go first, in this order, because JSON_CREATOR reads them back
        // positionally before the address fields.
        gen.writeStringField("locale-language", locale.getLanguage());
        gen.writeStringField("locale-country", locale.getCountry());
        gen.writeStringField("locale-variant", locale.getVariant());

        // The address fields follow in the same object, written through JensonUtils with this
        // object handed over.
        JensonUtils.generate(gen, this);
    }
}
