package com.amazon.geo.client.maps.datasource.contacts;

import android.annotation.SuppressLint;
import android.location.Address;

import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.Objects;
import com.amazon.geo.client.maps.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representation of a geolocation based on contact address data.
 */
public final class ContactGeolocation {
  /**
   * Seven decimal places, and Locale.US keeps the separator '.', which the parse patterns require.
   * For example, 47.6062 is written as "47.6062000".
   */
  private static final String FLOATING_POINT_FORMAT = "%1.7f";
  private static final String ENCODING_UTF8 = "UTF-8";
  /**
   * All five fields are always present, in this fixed order, even when empty. Values are
   * URL-encoded, so they never contain '&' or whitespace, and that is what lets "[^&\s]*" mark
   * where each value ends.
   */
  private static final String ADDRESS_FIELDS_PATTERN =
      "street=([^&\\s]*)" +
      "\\&city=([^&\\s]*)" +
      "\\&region=([^&\\s]*)" +
      "\\&postcode=([^&\\s]*)" +
      "\\&country=([^&\\s]*)";
  /**
   * Groups are latitude, longitude, street, city, region, postcode, country, then the optional id.
   * parseResolved reads them by position, so reordering groups here breaks it. Only plain decimals
   * match: no exponent, "NaN" or "Infinity".
   */
  private static final Pattern PARSE_REGEX =
      Pattern.compile("^" +
          "geo:" +
          "(\\-?\\d+(?:\\.\\d*)?)," +
          "(\\-?\\d+(?:\\.\\d*)?)" +
          "\\?" + ADDRESS_FIELDS_PATTERN +
          "(?:&id=([^&\\s]+))?" +
          "$");
  /**
   * Never matches the same text as PARSE_REGEX, which needs '-' or a digit right after "geo:".
   * Groups are the five address fields, then the optional id.
   */
  private static final Pattern PARSE_REGEX_UNRESOLVED =
      Pattern.compile("^" +
          "geo:unresolved" +
          "\\?" + ADDRESS_FIELDS_PATTERN +
          "(?:&id=([^&\\s]+))?" +
          "$");
  
  /**
   * Meaningful only when isResolved is true; unresolved instances hold NaN here.
   */
  private final double latitude;
  private final double longitude;
  private final String street;
  private final String city;
  private final String region;
  private final String postcode;
  private final String country;
  private final PlaceId placeId;
  private final boolean isResolved;
  /**
   * Computed once in the constructor. toString, equals, hashCode and the fallback place ID all
   * derive from it.
   */
  private final String stringForm;
  
  private ContactGeolocation(String street, String city, String region,
                             String postcode, String country, double latitude,
                             double longitude, PlaceId placeId,
                             boolean isResolved) {
    this.street = street;
    this.city = city;
    this.region = region;
    this.postcode = postcode;
    this.country = country;
    this.latitude = latitude;
    this.longitude = longitude;
    this.placeId = placeId;
    this.isResolved = isResolved;
    this.stringForm = generateString(street, city, region, postcode, country,
        latitude, longitude, placeId, isResolved);
  }
  
  /**
   * Attempt to resolve address fields to latitude/longitude pair using a
   * {@link ContactGeocoder}. This is a convenience method combining fields
   * from an {@link Address} and geocoding those fields into a full
   * {@link ContactGeolocation}.
   * 
   * <p>If the formatted address string cannot be resolved by the
   * {@link ContactGeocoder} then this method will fall back on the
   * latitude/longitude stored in the original {@link Address}. If the original
   * address has no latitude/longitude either, an unresolved geolocation is
   * returned.
   * 
   * @param originalAddress An {@link Address} with address fields and possibly
   *                        latitude/longitude provided.
   * @param formattedAddress A single-line {@link FormattedAddress} containing
   *                         all of the text from the original Address.
   * @param placeId An optional actual {@link PlaceId} to associate with this
   *                geolocation, or <code>null</code> if unavailable.
   * @param geocoder A {@link ContactGeocoder} to use for resolution.
   * @return The new {@link ContactGeolocation}
   * @throws ContactGeolocationException in case of an unrecoverable error.
   */
  public static ContactGeolocation resolve(
      Address originalAddress, FormattedAddress formattedAddress,
      PlaceId placeId, ContactGeocoder geocoder)
          throws ContactGeolocationException {
    Preconditions.checkArgument(formattedAddress != null,
        "formattedAddress cannot be null");
    Preconditions.checkArgument(geocoder != null, "geocoder cannot be null");
    
    // Only the coordinates come from the geocoder result. The address fields are still read from
    // the original address, so matchesAddress compares against what the contact itself holds.
    Address geocodedAddress = geocoder.geocode(formattedAddress);
    
    return (geocodedAddress == null)
        ? fromAddress(originalAddress, placeId)
        : Builder.resolved(geocodedAddress.getLatitude(),
            geocodedAddress.getLongitude(), placeId)
        .readAddressFields(originalAddress).build();
  }
  
  /**
   * Generate a {@link ContactGeolocation} from the contents of an {@link Address}
   * @param address The incoming address
   * @param placeId An optional actual {@link PlaceId} to associate with this
   *                geolocation, or <code>null</code> if unavailable.
   * @return A {@link ContactGeolocation} containing the address fields, and
   *         latitude/longitude if they are set.
   */
  public static ContactGeolocation fromAddress(
      Address address, PlaceId placeId) {
    Preconditions.checkArgument(address != null, "address cannot be null");
    
    Builder builder;
    // Both coordinates are needed; an address with only one of them yields an unresolved
    // geolocation.
    if (address.hasLatitude() && address.hasLongitude()) {
      builder = Builder.resolved(address.getLatitude(), address.getLongitude(),
          placeId);
    } else {
      builder = Builder.unresolved(placeId);
    }
    
    return builder.readAddressFields(address).build();
  }
  
  /**
   * Determine if the address fields for this geolocation match the provided
   * ones.
   * 
   * @param street Street address
   * @param city City/locality
   * @param region Region or administrative area
   * @param postcode Postal code
   * @param country Country name
   * @return <code>true</code> if all of the address fields passed in match this
   *         object's fields.
   */
  public boolean matchesAddress(String street, String city, String region,
                                String postcode, String country) {
    // Inputs are trimmed and blanks become null, the same way the builder stores fields, so "  "
    // matches an absent field.
    return Objects.equal(trimmedOrNull(street), this.street)
        && Objects.equal(trimmedOrNull(city), this.city)
        && Objects.equal(trimmedOrNull(region), this.region)
        && Objects.equal(trimmedOrNull(postcode), this.postcode)
        && Objects.equal(trimmedOrNull(country), this.country);
  }
  
  /**
   * Determine whether this {@link ContactGeolocation} has specific latitude and
   * longitude values associated with it.
   * @return <code>true</code> if the contact was resolved to lat/lon
   *         coordinates.
   */
  public boolean isResolved() {
    return isResolved;
  }
  
  /**
   * Get the latitude value of this contact geolocation. You can only call this
   * method if {@link #isResolved()} returns <code>true</code>; otherwise, an
   * {@link IllegalStateException} will result.
   * @return The latitude value.
   */
  public double getLatitude() {
    if (!isResolved) {
      throw new IllegalStateException(
          "Can't get latitude for unresolved geolocation");
    }
    return latitude;
  }
  
  /**
   * Get the longitude value of this contact geolocation. You can only call this
   * method if {@link #isResolved()} returns <code>true</code>; otherwise, an
   * {@link IllegalStateException} will result.
   * @return The longitude value.
   */
  public double getLongitude() {
    if (!isResolved) {
      throw new IllegalStateException(
          "Can't get longitude for unresolved geolocation");
    }
    return longitude;
  }
  
  public PlaceId getPlaceId() {
    // Without an explicit ID, one is derived from the serialized form, e.g.
    // "Contact:geo:unresolved?street=Main+St&city=&region=&postcode=&country=". Equal geolocations
    // therefore get equal IDs.
    return (placeId == null)
        ? PlaceId.of("Contact:" + stringForm)
        : placeId;
  }

  /**
   * Parse a serialized version of {@link ContactGeolocation} that was created
   * using {@link ContactGeolocation#toString()}.
   * 
   * @param text Text representing the contact geolocation
   * @return A {@link ContactGeolocation} with all properties set from the given
   *         string
   * @throws ContactGeolocationException in case of an incorrect parsing
   *           structure.
   */
  public static ContactGeolocation parse(String text)
      throws ContactGeolocationException {
    Preconditions.checkArgument(text != null, "text cannot be null");
    
    ContactGeolocation geolocation;
    Matcher matcher = PARSE_REGEX.matcher(text);
    // Both patterns are anchored with ^ and $, so find() only succeeds when the whole text
    // matches.
    if (matcher.find()) {
      geolocation = parseResolved(matcher);
    } else {
      matcher = PARSE_REGEX_UNRESOLVED.matcher(text);
      if (matcher.find()) {
        geolocation = parseUnresolved(matcher);
      } else {
        throw new ContactGeolocationException(
            "Illegal contact geolocation format: " + text);
      }
    }
    
    return geolocation;
  }
  
  private static ContactGeolocation parseResolved(Matcher matcher)
      throws ContactGeolocationException {
    int index = 0;
    
    // Indices start at 1 because group 0 is the whole match.
    double latitude = parseDouble(matcher.group(++index), "latitude");
    double longitude = parseDouble(matcher.group(++index), "longitude");
    // The pattern accepts any number of digits, so the range is checked here; "geo:91.0,0.0?..."
    // matches but is rejected.
    validateLatitude(latitude);
    validateLongitude(longitude);
    String street = urlDecode(matcher.group(++index));
    String city = urlDecode(matcher.group(++index));
    String region = urlDecode(matcher.group(++index));
    String postcode = urlDecode(matcher.group(++index));
    String country = urlDecode(matcher.group(++index));
    PlaceId placeId = PlaceId.of(urlDecode(matcher.group(++index)));
    
    return Builder.resolved(latitude, longitude, placeId)
        .street(street).city(city).region(region).postcode(postcode)
        .country(country).build();
  }
  
  private static ContactGeolocation parseUnresolved(Matcher matcher)
      throws ContactGeolocationException {
    int index = 0;
    
    String street = urlDecode(matcher.group(++index));
    String city = urlDecode(matcher.group(++index));
    String region = urlDecode(matcher.group(++index));
    String postcode = urlDecode(matcher.group(++index));
    String country = urlDecode(matcher.group(++index));
    PlaceId placeId = PlaceId.of(urlDecode(matcher.group(++index)));
    
    return Builder.unresolved(placeId)
        .street(street).city(city).region(region).postcode(postcode)
        .country(country).build();
  }

  @Override
  public String toString() {
    return stringForm;
  }
  
  @Override
  public boolean equals(Object other) {
    // Equality is by serialized form, so coordinates that agree to seven decimals compare equal:
    // 1.00000001 and 1.00000002 both format as "1.0000000".
    return other != null
        && other instanceof ContactGeolocation
        && this.toString().equals(other.toString());
  }
  
  @Override
  public int hashCode() {
    // Uses the same string as equals, so equal objects always hash alike.
    return ContactGeolocation.class.hashCode() ^ this.toString().hashCode();
  }
  
  private static String urlEncode(String string) {
    try {
      return (string == null) ? null : URLEncoder.encode(string, ENCODING_UTF8);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this is not expected to happen.
      throw new AssertionError("Couldn't encode UTF-8: " + e.getMessage());
    }
  }
  
  private static String urlDecode(String string)
      throws ContactGeolocationException {
    try {
      // Null passes through; the id group is null when the text has no "&id=" part.
      return (string == null) ? null
          : URLDecoder.decode(string, ENCODING_UTF8);
    } catch (UnsupportedEncodingException e) {
      // The checked exception is rewrapped so parse callers handle a single exception type.
      throw new ContactGeolocationException(
          "Invalid encoded string: " + string, e);
    }
  }
  
  private static void validateLatitude(double latitude)
      throws ContactGeolocationException {
    validateDouble(latitude, -90.0, 90.0, "latitude");
  }
  
  private static void validateLongitude(double longitude)
      throws ContactGeolocationException {
    validateDouble(longitude, -180.0, 180.0, "longitude");
  }
  
  private static void validateDouble(double value, double min, double max,
                                     String name)
      throws ContactGeolocationException {
    // The NaN test is needed because every comparison with NaN is false, so the range test alone
    // would let it through.
    if (Double.isInfinite(value) || Double.isNaN(value)
        || value < min || value > max) {
      throw new ContactGeolocationException("Invalid " + name + ": " + value
          + " is outside allowed range [" + min + "," + max + "]");
    }
  }
  
  private static double parseDouble(String doubleString, String name)
      throws ContactGeolocationException {
    if (doubleString == null) {
      throw new ContactGeolocationException("No " + name + " specified");
    }
    try {
      // The pattern already limits the text to an optional '-' and decimal digits before this is
      // reached.
      return Double.parseDouble(doubleString);
    } catch (NumberFormatException e) {
      throw new ContactGeolocationException("Invalid " + name + " format: "
          + doubleString);
    }
  }
  
  private static String generateString(String street, String city,
                                       String region, String postcode,
                                       String country, double latitude,
                                       double longitude, PlaceId placeId,
                                       boolean isResolved) {
    // The unresolved form has no coordinates at all, so the NaN placeholders are never formatted.
    return isResolved
        ? generateResolvedString(street, city, region, postcode, country,
            latitude, longitude, placeId)
        : generateUnresolvedString(street, city, region, postcode, country,
            placeId);
  }
  
  private static String generateResolvedString(String street, String city,
      String region, String postcode, String country, double latitude,
      double longitude, PlaceId placeId) {
    StringBuilder string = new StringBuilder()
        .append("geo:")
        .append(formatDouble(latitude))
        .append(',')
        .append(formatDouble(longitude))
        .append("?");
    // Each separator '&' is appended after its field, with none after country, matching
    // ADDRESS_FIELDS_PATTERN exactly.
    appendField(string, "street", street)
        .append("&");
    appendField(string, "city", city)
        .append("&");
    appendField(string, "region", region)
        .append("&");
    appendField(string, "postcode", postcode)
        .append("&");
    appendField(string, "country", country);
    // The id is written only when set; both parse patterns treat it as optional.
    if (placeId != null) {
      string.append("&id=").append(urlEncode(placeId.getValue()));
    }
    return string.toString();
  }
  
  @SuppressLint("DefaultLocale")
  private static String formatDouble(double value) {
    // An explicit Locale.US keeps devices whose locale uses ',' as the decimal separator from
    // writing text that parse rejects.
    return String.format(Locale.US, FLOATING_POINT_FORMAT, value);
  }
  
  private static String generateUnresolvedString(String street, String city,
      String region, String postcode, String country, PlaceId placeId) {
    StringBuilder string = new StringBuilder("geo:unresolved?");
    appendField(string, "street", street).append("&");
    appendField(string, "city", city).append("&");
    appendField(string, "region", region).append("&");
    appendField(string, "postcode", postcode).append("&");
    appendField(string, "country", country);
    if (placeId != null) {
      string.append("&id=").append(urlEncode(placeId.getValue()));
    }
    return string.toString();
  }
  
  private static StringBuilder appendField(StringBuilder sb, String field,
                                           String value) {
    sb.append(field).append("=");
    // A null value still writes "name=", so the fixed-order pattern keeps matching. Parsing gives
    // back an empty string, which the builder turns into null again.
    if (value != null) {
      sb.append(urlEncode(value));
    }
    return sb;
  }
  
  /**
   * Blank and null are treated alike wherever fields are stored or compared.
   */
  private static String trimmedOrNull(String s) {
    if (s != null) {
      s = s.trim();
      if (s.isEmpty()) {
        s = null;
      }
    }
    return s;
  }
  
  /**
   * Coordinates, place ID and the resolved flag are fixed when the builder is created; address
   * fields are trimmed as they are set.
   */
  public static class Builder {
    private final double latitude;
    private final double longitude;
    private final PlaceId placeId;
    private final boolean isResolved;
    
    private String street;
    private String city;
    private String region;
    private String postcode;
    private String country;
    
    private Builder(double latitude, double longitude,
                    PlaceId placeId, boolean isResolved) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.placeId = placeId;
      this.isResolved = isResolved;
    }
    
    public static Builder unresolved(PlaceId placeId) {
      // NaN marks absent coordinates; the getters throw before they can be read.
      return new Builder(Double.NaN, Double.NaN, placeId, false);
    }
    
    /**
     * Every resolved instance therefore holds in-range coordinates: a latitude of 90.0 is
     * accepted, 90.5 is rejected.
     */
    public static Builder resolved(double latitude, double longitude,
                                   PlaceId placeId) {
      try {
        ContactGeolocation.validateLatitude(latitude);
        ContactGeolocation.validateLongitude(longitude);
      } catch (ContactGeolocationException e) {
        // Out-of-range coordinates are an illegal argument.
        throw new IllegalArgumentException(e.getMessage());
      }
      return new Builder(latitude, longitude, placeId, true);
    }
    
    public Builder street(String street) {
      this.street = trimmedOrNull(street);
      return this;
    }
    
    public Builder city(String city) {
      this.city = trimmedOrNull(city);
      return this;
    }
    
    public Builder region(String region) {
      this.region = trimmedOrNull(region);
      return this;
    }
    
    public Builder postcode(String postcode) {
      this.postcode = trimmedOrNull(postcode);
      return this;
    }
    
    public Builder country(String country) {
      this.country = trimmedOrNull(country);
      return this;
    }
    
    public Builder readAddressFields(Address address) {
      // Maps thoroughfare to street, locality to city and admin area to region; other Address data
      // is not read.
      return street(address.getThoroughfare()).city(address.getLocality())
          .region(address.getAdminArea()).postcode(address.getPostalCode())
          .country(address.getCountryName());
    }
    
    public ContactGeolocation build() {
      return new ContactGeolocation(street, city, region, postcode, country,
          latitude, longitude, placeId, isResolved);
    }
  }
}
