package com.amazon.geo.client.maps.search.model;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.HoursUtils.AggregatedHours;
import com.amazon.geo.client.maps.search.model.Place.PlaceBuilder;
import com.amazon.geo.client.maps.search.model.Place.PlaceType;
import com.amazon.geo.client.maps.search.model.PlaceAttributes.ExpenseType;
import com.amazon.geo.client.maps.settings.MapsSettings;
import com.amazon.geo.client.maps.util.CollapsibleListItem;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.MetricSystem;
import com.amazon.geo.client.maps.util.MissingArgumentException;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.ibm.icu.text.MessageFormat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that turn Place data into user-facing strings. Most methods reject a null place
 * or context with an exception, while some return null or an empty string instead. Each method's
 * own rule is noted where it differs.
 */
public final class PlaceUtils {
  private static final String TAG = MapsLog.getTag(PlaceUtils.class);

  private static final String DEFAULT_LINE_SEPARATOR = ", ";

  /**
   * Returns null when phone is null, cannot be parsed, or is not a valid number. phoneCountry is
   * the region code used to read numbers written without a leading "+". National form is used only
   * when both country codes are non-null and equal as strings, so "US" and "us" count as
   * different.
   */
  public static String formatPhoneNumber(String phone, String phoneCountry,
      String userCountry) {
    String formattedPhone = null;

    if (phone != null) {
      // Gets an instance of PhoneNumberUtil.
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

      try {
        // Parses the string phone number.
        PhoneNumber number = phoneUtil.parse(phone, phoneCountry);

        // Checks if the phone number is valid; national format when the user is in the same
        // country, international format otherwise
        if (!phoneUtil.isValidNumber(number)) {
          MapsLog.debugf(TAG, "%s, phone=%s is not valid number", phone);
        } else {
          if ((userCountry != null) && (phoneCountry != null)
              && userCountry.equals(phoneCountry)) {
            formattedPhone = phoneUtil.format(number,
                PhoneNumberFormat.NATIONAL);
          } else {
            formattedPhone = phoneUtil.format(number,
                PhoneNumberFormat.INTERNATIONAL);
          }
        }
      } catch (NumberParseException e) {
        MapsLog.debugf(TAG, "NumberParseException was thrown: %s", e.toString());
      }
    }

    return formattedPhone;
  }

  /**
   * Writes the parsed coordinates into inoutAddress and returns true only when both strings are
   * non-null and non-empty. Otherwise the address is left untouched and false is returned. A
   * non-numeric string makes Double.parseDouble throw NumberFormatException before either
   * coordinate is set, because both are parsed first.
   */
  public static boolean parseLocation(Address inoutAddress, String lat, String lng) {
    if (inoutAddress == null) {
      throw new IllegalArgumentException("Required inoutAddress parameter was null");
    }

    boolean retval = false;
    if (lat != null && lng != null && lat.length() != 0 && lng.length() != 0) {
      final double dlatitude = Double.parseDouble(lat);
      final double dlongitude = Double.parseDouble(lng);
      inoutAddress.setLatitude(dlatitude);
      inoutAddress.setLongitude(dlongitude);
      retval = true;
    }
    return retval;
  }

  /**
   * Return a string suitable for displaying to the user based on the
   * values of the members of the Place object.
   *
   * @param context Android {@link Context}.
   * @param place Place object.
   * @return String suitable for display, or an empty string if place == null.
   * @throws MissingArgumentException if place != null and context == null;
   */
  public static String getDisplayString(Context context, Place place) {
    return getDisplayString(context, place, false);
  }

  /**
   * Return a string suitable for displaying to the user based on the
   * values of the members of the Place object.
   *
   * @param resources Android {@link Resources} for the current locale.
   * @param place Place object.
   * @return String suitable for display, or an empty string if place == null.
   * @throws MissingArgumentException if place != null and resources == null;
   */
  public static String getDisplayString(Resources resources, Place place) {
    return getDisplayString(resources, place, false);
  }

  /**
   * Return a string suitable for displaying to the user based on the
   * values of the members of the Place object.
   *
   * @param context Android {@link Context}.
   * @param place Place object.
   * @param omitCountry When true, the last address line is omitted from the display address.
   * @return String suitable for display, or an empty string if place == null.
   * @throws MissingArgumentException if place != null and context == null;
   */
  public static String getDisplayString(Context context, Place place, boolean omitCountry) {
    // place is checked first, so a null context is accepted when there is nothing to display.
    if (place == null) {
      return "";

    } else if (context == null) {
      throw new MissingArgumentException("Required context parameter was null");
    }
    return getDisplayString(context.getResources(), place, omitCountry);
  }

  /**
   * Return a string suitable for displaying to the user based on the
   * values of the members of the Place object.
   *
   * @param resources Android {@link Resources} for the current locale.
   * @param place Place object.
   * @param omitCountry When true, the last address line is omitted from the display address.
   * @return String suitable for display, or an empty string if place == null.
   * @throws MissingArgumentException if place != null and resources == null;
   */
  public static String getDisplayString(Resources resources, Place place, boolean omitCountry) {
    String retval;
    if (place == null) {
      retval = "";
    } else if (resources == null) {
      throw new MissingArgumentException("Required resources parameter was null");
    } else {
      final PlaceType placeType = place.getPlaceType();
      // Each type has its own text source: a fixed resource, the formatted address, the name, the
      // name plus address through the localized pattern, or the raw latitude and longitude.
      switch (placeType) {
        case CURRENT:
          retval = resources.getString(R.string.current_location);
          break;
        case ADDRESS:
          retval = FormattedAddress.valueOf(getDisplayAddress(place, resources, omitCountry));
          break;
        case NAME:
          retval = place.getName();
          break;
        case POI:
          final String format = resources.getString(R.string.loc_format_name_address);
          final Object[] formatArgs = {
              place.getName(), getDisplayAddress(place, resources, omitCountry) };
          retval = MessageFormat.format(format, formatArgs);
          break;
        case COORDINATES:
          final String latlonFormat = resources.getString(R.string.loc_lat_long_display_string);
          final Object[] latlonFormatArgs = {
              place.getAddress().getLatitude(),
              place.getAddress().getLongitude() };
          retval = MessageFormat.format(latlonFormat, latlonFormatArgs);
          break;
        default:
          throw new IllegalStateException("Unsupported PlaceType " + placeType.toString());
      }

      // An empty result is treated as a broken place rather than shown blank. For example, a NAME
      // place with a null or empty name makes this method throw.
      if ((retval == null) || (retval.length() == 0)) {
        throw new IllegalStateException(String.format(
            "Unable to form a display name for this place! id = %d",
            place.getId()));
      }
    }
    return retval;
  }

  /**
   * Return a string suitable for display in result lists based on the type
   * and values of the Place object.
   * <p>
   * Same as {@link #getDisplayString} except in the case where name
   * and address must be combined in the default display string, but
   * name == address.  This method prevents displaying a string
   * such as <em>Bakersfield, Bakersfield, CA, USA</em>.
   *
   * @param context Android {@link Context}.
   * @param place Place object.
   * @return String suitable for display in result lists.
   */
  public static String getDisplayName(Context context, Place place) {
    // Unlike getDisplayString, null arguments here throw IllegalArgumentException, and an empty
    // result is returned as is, so NAME and POI places may yield null.
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }
    if (place == null) {
      throw new IllegalArgumentException("place is null");
    }
    String displayName;
    final PlaceType placeType = place.getPlaceType();
    switch (placeType) {
      case CURRENT:
        displayName = context.getString(R.string.current_location);
        break;
      case ADDRESS:
        // Falls back to the first address line when the place has no name.
        displayName = place.getName() != null
            ? place.getName() : place.getAddress().getAddressLine(0);
        break;
      case NAME:  // fall through
      case POI:
        displayName = place.getName();
        break;
      case COORDINATES:
        displayName = place.getName();
        // Coordinate places try the name, then the address feature name, then the lat/long address
        // text, each only when the previous one is null.
        if (displayName == null) {
          displayName = place.getAddress().getFeatureName();
        }
        if (displayName == null) {
          displayName = FormattedAddress.valueOf(
              getDisplayAddress(place, context.getResources(), false));
        }
        break;
      default:
        throw new IllegalStateException("Unsupported Place Type");
    }
    return displayName;
  }

  /**
   * Returns the unformatted detailed information for the given place to show in the
   * last line of a place card.
   * <p>
   * For POI and coordinate places this method returns a formatted Place address.
   *
   * @param context Android context.
   * @param place {@link Place} object.
   * @param omitCountry if {@code true} omit the last address line from the result.
   * @return the detail string for presenting to the user, or {@code null} if there is none.
   */
  public static String getDetailString(Context context, Place place, boolean omitCountry) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }
    if (place == null) {
      throw new IllegalArgumentException("place is null");
    }
    final PlaceType placeType = place.getPlaceType();
    String s = null;
    switch (placeType) {
      // The current location has no detail line, so null is returned.
      case CURRENT:
        break;
      case ADDRESS:
        PlaceAddress addr = place.getAddress();
        // getMaxAddressLineIndex is -1 when the address has no lines. With one line, that line is
        // the detail. With two lines there is no detail line. With three or more, the second line
        // (index 1) is used, so {"12 Main St", "Springfield", "USA"} gives "Springfield".
        int idx = addr.getMaxAddressLineIndex();
        if (idx != -1) {
          switch (idx) {
            case 0:
              s = addr.getAddressLine(idx);
              break;
            case 1:
              // no detail line
              break;
            default:
              s = addr.getAddressLine(1);
              break;
          }
        }
        break;
      case POI:
        // fall through
      case COORDINATES:
        s = FormattedAddress.valueOf(getDisplayAddress(place, context.getResources(), omitCountry));
        break;
      default:
        throw new IllegalStateException("Unsupported Place Type");
    }
    return s;
  }

  /**
   * Returns the display address corresponding to the Place object in the current app locale. The
   * display address is
   * derived directly from the {@link com.amazon.geo.client.maps.search.model.PlaceAddress} of
   * place object.
   *
   * @param place {@link Place}
   * @param resources android.Resources to get localized string
   * @param omitCountry if {@code true} omit the last address line from the result.
   * @return the display address
   */
  public static FormattedAddress getDisplayAddress(Place place, Resources resources,
      boolean omitCountry) {
    return getDisplayAddress(place, DEFAULT_LINE_SEPARATOR, resources, omitCountry);
  }

  /**
   * Returns the display address corresponding to the Place object in the current app locale. The
   * display address is
   * derived directly from the {@link com.amazon.geo.client.maps.search.model.PlaceAddress}
   * of place object, or for coordinate places formed from its latitude and longitude.
   * For the current location {@code null} is returned.
   *
   * @param place {@link Place}
   * @param lineSeparator the separator between address lines
   * @param resources android.Resources to get localized string
   * @param omitCountry if {@code true} omit the last address line from the result.
   * @return the display address
   */
  public static FormattedAddress getDisplayAddress(Place place, String lineSeparator,
      Resources resources, boolean omitCountry) {
    if (place == null) {
      throw new IllegalArgumentException("place is null");
    }
    if (resources == null) {
      throw new IllegalArgumentException("resources is null");
    }
    FormattedAddress displayAddressString;
    // The current location is checked before the type, so it yields null whatever its address
    // holds.
    if (place.isCurrentLocation()) {
      displayAddressString = null;
    } else {
      final PlaceType placeType = place.getPlaceType();
      final PlaceAddress placeAddress = place.getAddress();
      if (placeType == PlaceType.COORDINATES) {
        // Coordinate places use a different lat/long resource string from the one getDisplayString
        // uses for its COORDINATES case.
        final String latLongFormat = resources.getString(R.string.loc_lat_long_display_address);
        final Object[] args = {placeAddress.getLatitude(), placeAddress.getLongitude()};
        displayAddressString = FormattedAddress.of(MessageFormat.format(latLongFormat, args));
      } else {
        displayAddressString = getDisplayAddressFromPlaceAddress(placeAddress,
            lineSeparator, omitCountry);
      }
    }
    return displayAddressString;
  }

  /**
   * Utility method which formats an Address object passed to it into a string.
   *
   * @param address
   *          {@link android.location.Address} which needs to be formatted
   * @param lineSeparator
   *          line separator used for separting different address lines the text
   * @param omitCountry
   *          if {@code true} omit the last address line from the result.
   * @return Formatted String with address of this Address.
   */
  public static FormattedAddress getDisplayAddressFromAddress(final Address address,
      String lineSeparator, boolean omitCountry) {
    // lineSeparator may be null and then defaults to ", ".
    Preconditions.checkArgument(address != null, "address cannot be null");
    if (lineSeparator == null) {
      lineSeparator = DEFAULT_LINE_SEPARATOR;
    }
    String addresStrFormatted = null;
    int maxIndex = address.getMaxAddressLineIndex();
    // maxIndex is -1 for an address with no lines, and FormattedAddress.of then receives null.
    if (-1 < maxIndex) {
      StringBuilder out = new StringBuilder();
      // The first line is always kept, even when empty, and even when omitCountry would otherwise
      // drop it as the only line.
      out.append(address.getAddressLine(0));
      // Lowering the last index drops the trailing country line. Lines {"12 Main St",
      // "Springfield", "USA"} give "12 Main St, Springfield" with omitCountry and "12 Main St,
      // Springfield, USA" without it.
      if (omitCountry) {
        maxIndex--;
      }
      for (int i = 1; i <= maxIndex; i++) {
        String addressPart = address.getAddressLine(i);
        // Empty or null lines after the first are skipped, so no doubled separators appear.
        if (!TextUtils.isEmpty(addressPart)) {
          out.append(lineSeparator);
          out.append(addressPart);
        }
      }
      addresStrFormatted = out.toString();
    }
    return FormattedAddress.of(addresStrFormatted);
  }

  /**
   * Utility method which formats an Address object passed to it into a string.
   *
   * @param inputAddress
   *          {@link PlaceAddress} which needs to be formatted
   * @param lineSeparator
   *          line separator used for separting different address lines the text
   * @param omitCountry
   *          if {@code true} omit the last address line from the result.
   * @return Formatted String with address of this PlaceAddress.
   */
  public static FormattedAddress getDisplayAddressFromPlaceAddress(
      final PlaceAddress inputAddress,
      String lineSeparator, boolean omitCountry) {
    // inputAddress must not be null, because it is dereferenced before any check.
    return getDisplayAddressFromAddress(inputAddress.getAndroidAddress(), lineSeparator,
        omitCountry);
  }

  /**
   * Either part alone is returned unchanged, and both null give null. With both present, the
   * localized pattern receives subThoroughfare as {0} and thoroughfare as {1}.
   */
  public static String getThoroughfare(String thoroughfare, String subThoroughfare,
      Resources resources) {
    Preconditions.checkArgument(resources != null, "resources cannot be null");
    String ret = thoroughfare;
    if (subThoroughfare != null) {
      if (thoroughfare == null) {
        ret = subThoroughfare;
      } else {
        final String format = resources.getString(R.string.loc_subthoroughfare_thoroughfare_combine);
        final Object[] formatArgs = new Object[] { subThoroughfare, thoroughfare };
        ret = MessageFormat.format(format, formatArgs);
      }
    }
    return ret;
  }

  public static String getThoroughfare(PlaceAddress address, Resources resources) {
    if (address == null) {
      return null;
    }
    return getThoroughfare(address.getThoroughfare(), address.getSubThoroughfare(), resources);
  }

  public static String getFlagDisplayReviewText(Context context, Place place) {
    return getReviewText(context, place, R.string.number_of_reviews_pattern);
  }

  public static String getDisplayReviewText(Context context, Place place) {
    return getReviewText(context, place, R.string.reviews_from_provider);
  }

  /**
   * Helper method to get the review string.
   * @param context The context
   * @param place The place instance
   * @param resIdPattern The resource id of the pattern used to generate review string.
   * @return The review string based on the pattern input.
   */
  private static String getReviewText(Context context, Place place, int resIdPattern) {
    // Returns null when the place has no details or no rating. place and context must not be null.
    // The pattern receives the reviewer count as {0} and the provider name as {1}.
    String reviews = null;

    if (place.getDetails() != null && place.getDetails().getRating() != null) {
      final PlaceRating rating = place.getDetails().getRating();

      final int numReviewer = rating.getNumberOfReviewers();

      final String format = context.getString(resIdPattern);
      final String provider = context.getString(R.string.review_provider_name);

      reviews = MessageFormat.format(format, numReviewer, provider);
    }
    return reviews;
  }

  public static String getDisplayRatingText(MessageFormatter formatter, Place place) {
    String rating = null;

    // Returns null when there is no rating. The rating is narrowed to float before formatting.
    if (place.getDetails() != null && place.getDetails().getRating() != null) {
      final float ratingFloat = (float) place.getDetails().getRating().getActualRating();
      rating = formatter.formatRatings(ratingFloat);
    }

    return rating;
  }

  /**
   * Builds a NAME place whose text lives entirely in the name. The address is fixed at 0,0 with a
   * single line so that it has one line index.
   */
  public static Place getDummyNamePlace(String addressString) {
    Address address = new Address(Locale.getDefault());
    address.setLatitude(0);
    address.setLongitude(0);
    address.setAddressLine(0, "");
    Place place = new PlaceBuilder(PlaceId.NAME, new PlaceAddress(address)).name(
        addressString).build();
    return place;
  }

  /**
   * Returns a formatted string of categories.
   * @param place The {@link Place} instance to retrieve the category types.
   * @return The formatted string that includes all categories separated by comma.
   */
  public static String getDisplayCategories(final Place place) {
    String displayCategories = null;

    // Returns null when there are no details, no category list, or an empty list. Each category is
    // added through its toString, joined by ", ".
    if ((place.getDetails() != null) && (place.getDetails().getPlaceTypes() != null)) {
      List<PlaceCategory> categoryList = place.getDetails().getPlaceTypes();
      if (categoryList.size() != 0) {
        StringBuilder builder = new StringBuilder();

        // first entry does not need separator
        builder.append(categoryList.get(0));

        for (int i = 1; i < categoryList.size(); i++) {
          builder.append(DEFAULT_LINE_SEPARATOR);
          builder.append(categoryList.get(i));
        }
        displayCategories = builder.toString();
      }
    }

    return displayCategories;
  }

  /**
   * Returns a formatted string based on provided expense type.
   * @param type The Expensive type.
   * @param context The context
   * @return Translated string.
   */
  public static String getDisplayPrice(ExpenseType type, Context context) {
    // Null, and any type not listed here, give an empty string rather than null.
    if (type == null) {
      return "";
    }
    String strPrice;

    switch (type) {
      case HIGHEST:
        strPrice = context.getString(R.string.highest_price);
        break;
      case HIGH:
        strPrice = context.getString(R.string.high_price);
        break;
      case MEDIUM:
        strPrice = context.getString(R.string.medium_price);
        break;
      case LOW:
        strPrice = context.getString(R.string.low_price);
        break;
      default:
        strPrice = "";
    }
    return strPrice;
  }

  public static String getDescriptionPrice(ExpenseType type, Context context) {
    // Same mapping as getDisplayPrice, but to the content-description strings.
    if (type == null) {
      return "";
    }
    String strDesc;

    switch (type) {
      case HIGHEST:
        strDesc = context.getString(R.string.cd_highest_price);
        break;
      case HIGH:
        strDesc = context.getString(R.string.cd_high_price);
        break;
      case MEDIUM:
        strDesc = context.getString(R.string.cd_medium_price);
        break;
      case LOW:
        strDesc = context.getString(R.string.cd_low_price);
        break;
      default:
        strDesc = "";
    }
    return strDesc;
  }

  /**
   * Format the input AggregatedHours info to a displayable string.
   * End result would be in the following format:
   * If one day:   MM HH:MM AM - HH:MM PM
   * If multi days: MM - NN <b>HH:MM AM - HH:MM PM</b>
   * When opening and closing times are equal, the 24 hours string is used instead of the times.
   * Notice: the <b></b> is because the string is rendered as HTML.
   * @param aggrHours The instance of the AggregatedHours passed.
   * @param context The context of the string.
   * @return The string representation of the {@link AggregatedHours} info, or null if the
   *         times or the start day cannot be converted.
   */
  public static String convertAggrHoursToDisplayableAMPM(final AggregatedHours aggrHours,
      final Context context) {

    // All four lookups run before any null check, so a malformed time string throws from
    // convertToUserTimeFormatFromMilitary rather than giving null.
    final String openAMPM = convertToUserTimeFormatFromMilitary(aggrHours.getStartTime(), context);
    final String closeAMPM = convertToUserTimeFormatFromMilitary(aggrHours.getEndTime(), context);
    final String startDay = retrieveDisplayableDayString(aggrHours.getStartDay(), context);
    final String endDay = retrieveDisplayableDayString(aggrHours.getEndDay(), context);

    String retString;
    if (openAMPM == null || closeAMPM == null || startDay == null) {
      retString = null;
    } else {
      final StringBuilder stringBuilder = new StringBuilder();
      // Single-day ranges show the times unbolded. Multi-day ranges bold the times, as in "Mon -
      // Fri <b>9:00 AM - 5:00 PM</b>". Equal opening and closing times show the 24 hours string
      // instead.
      if (aggrHours.getStartDay() == aggrHours.getEndDay()) {
          stringBuilder.append(startDay).append(" ");
          if (!openAMPM.equals(closeAMPM)) {
            stringBuilder.append(openAMPM).append(" - ").append(closeAMPM);
          } else {
            stringBuilder.append(context.getResources().getString(R.string.twentyfour_hours));
          }
      } else {
        // The <b> tags become bold spans through Html.fromHtml in DisplayHoursItem.
        stringBuilder.append(startDay).append(" - ").append(endDay).append(" <b>");
        if (!openAMPM.equals(closeAMPM)) {
          stringBuilder.append(openAMPM).append(" - ").append(closeAMPM);
        } else {
          stringBuilder.append(context.getResources().getString(R.string.twentyfour_hours));
        }
        stringBuilder.append("</b>");
      }
      retString = stringBuilder.toString();
    }
    return retString;
  }

  /**
   * Converts to the displayable hours info for the PlaceHours passed in.
   * The times are formatted in the user's time format.
   * A PlaceHours includes following info:
   * 1. starttime:"HH:MM:SS",
   * 2. endtime: "HH:MM:SS",
   * 3. day: index of the displayed day, e.g. Monday
   *
   * displayHours: [Mon] [starttime] - [endtime]
   *
   * @param placeHours the {@link PlaceHours} to get the hours.
   * @param context the context.
   * @return the string of time converted from military, or null if it cannot be converted
   */
  public static String convertHoursToDisplayableAMPM(final PlaceHours placeHours,
      final Context context) {
    final String openAMPM = convertToUserTimeFormatFromMilitary(
        placeHours.getOpenMilitaryHours(), context);
    final String closeAMPM = convertToUserTimeFormatFromMilitary(
        placeHours.getCloseMilitaryHours(), context);
    final String day = retrieveDisplayableDayString(placeHours.getDay(), context);

    String retString;
    // Returns null when either time or the day cannot be converted.
    if (openAMPM == null || closeAMPM == null || day == null) {
      retString = null;
    } else {
      final StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(day).append(" ").append(openAMPM).append(" - ").append(closeAMPM);
      retString = stringBuilder.toString();
    }
    return retString;
  }

  private static String retrieveDisplayableDayString(final int numericDay, final Context context) {
    String[] dayOfWeek = context.getResources().getStringArray(R.array.weekdays_array);
    // numericDay indexes weekdays_array directly, and any value outside the array gives null.
    return numericDay >= 0 && numericDay < dayOfWeek.length ? dayOfWeek[numericDay] : null;
  }

  private static String convertToUserTimeFormatFromMilitary(final String timeStr,
      final Context context) {
    Calendar calendar = Calendar.getInstance();
    // Needs at least three ":"-separated parts, as in "HH:MM:SS"; fewer give null. Seconds are
    // ignored. A non-numeric hour or minute makes Integer.valueOf throw NumberFormatException, and
    // timeStr must not be null.
    String[] hrsMinsSecs = timeStr.split(":");
    String retString;
    if (hrsMinsSecs.length > 2) {
      String hrsStr = hrsMinsSecs[0];
      String minsStr = hrsMinsSecs[1];
      // Only hour and minute are set on today's calendar; the date part is never shown.
      calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hrsStr));
      calendar.set(Calendar.MINUTE, Integer.valueOf(minsStr));

      // Follows the user's 12 or 24 hour setting, so "17:30:00" becomes "5:30 PM" or "17:30".
      DateFormat fmt = android.text.format.DateFormat.getTimeFormat(context);
      retString = fmt.format(calendar.getTime());
    } else {
      retString = null;
    }
    return retString;
  }

  /**
   * Convert the hours info and dates into a list of CollapsibleListItem.
   * @param place The instance of place.
   * @param context The currently running context.
   * @return A list of {@link CollapsibleListItem} objects after formatting.
   */
  public static CollapsibleListItem[] getDisplayableHoursList(final Place place,
      final Context context) {
    CollapsibleListItem[] hoursListItems = null;
    // place.getDetails() must not be null. Returns null when there are no hours of operation, and
    // an empty array when none of the aggregated ranges could be formatted.
    if (place.getDetails().getAttributes() != null
        && place.getDetails().getAttributes().getHoursOfOperation() != null) {
      List<DisplayHoursItem> hoursItemList = new ArrayList<DisplayHoursItem>();

      final List<PlaceHours> placeHoursList =
          place.getDetails().getAttributes().getHoursOfOperation();
      final List<AggregatedHours> aggrHoursList = HoursUtils.aggregatePlaceHours(placeHoursList);
      // Sorting happens after aggregation, so the order follows AggrHoursComparator rather than
      // the input order.
      Collections.sort(aggrHoursList, new HoursUtils.AggrHoursComparator());
      for (final AggregatedHours hours : aggrHoursList) {
        String displayHourString = convertAggrHoursToDisplayableAMPM(hours, context);

        if (displayHourString != null) {
          DisplayHoursItem hoursItem = new DisplayHoursItem(displayHourString);
          hoursItemList.add(hoursItem);
        }
      }

      hoursListItems = hoursItemList.toArray(new DisplayHoursItem[hoursItemList
          .size()]);
    }

    return hoursListItems;
  }

  /**
   * Summary for this function is used to check if address in PlaceAddress only contains latitude
   * and longitude.
   * @param address the address to check
   * @return true if address contains only latitude and longitude.
   */
  public static boolean isAddressLatLong(PlaceAddress address) {
    // True only for a single-line address with no country name and both coordinates set.
    return (address != null) && (address.getMaxAddressLineIndex() == 0)
        && (address.getCountryName() == null) && address.hasLatitude()
        && address.hasLongitude();
  }

  /**
   * Parse a locale string into a {@code Locale}. The locale strings are the
   * short string returned by {@code Locale.toString()}. For example, "en" or
   * "en_US" or "rm_CH_sursilv".
   *
   * @param localeString
   *          the short string representation of the {@code Locale} to parse.
   * @return the parsed {@code Locale}
   */
  public static Locale parseLocale(String localeString) {
    Locale l;
    // Null, or a string with more than three "_"-separated parts, falls back to the default
    // locale. For example, "en_US" gives language "en" and country "US".
    if (localeString == null) {
      l = Locale.getDefault();
    } else {
      String[] parts = localeString.split("_");
      switch (parts.length) {
      case 1:
        l = new Locale(parts[0]);
        break;
      case 2:
        l = new Locale(parts[0], parts[1]);
        break;
      case 3:
        l = new Locale(parts[0], parts[1], parts[2]);
        break;
      default:
        l = Locale.getDefault();
        break;
      }
    }
    return l;
  }

  public static boolean hasPOIHeroImage(final Place place) {
    return (place.getDetails() != null && place.getDetails().getHeroImage() != null);
  }

  public static boolean hasPOIReviews(final Place place) {
    // A review section with a null or empty review list counts as having no reviews.
    return (place.getDetails() != null && place.getDetails().getReviewSection() != null
        && place.getDetails().getReviewSection().getReviews() != null && place.getDetails()
        .getReviewSection().getReviews().size() != 0);
  }

  public static boolean hasPOIPhotos(final Place place) {
    return (place.getDetails() != null && place.getDetails().getImageSections() != null
        && place.getDetails().getImageSections().size() != 0);
  }

  /**
   * Returns a formatted text of distance information based on address or
   * current location.
   *
   * @param addr
   *          the place address.
   * @param currentLocation
   *          the current location.
   * @param context
   *          the context.
   * @return formatted text of distance if both addr and currentLocation
   *         present, otherwise just return {@code null}.
   */
  public static String getDistanceFromAddress(PlaceAddress addr,
      GeoPoint currentLocation, Context context) {
    String formattedDistance = null;
    // Returns null unless both the location and the address are present.
    if ((currentLocation != null) && (addr != null)) {
      MetricSystem units = MapsSettings.getDistanceUnitSystem(context);
      MessageFormatter formatter = Required.from(context, MessageFormatter.class);
      // Location.distanceBetween writes the distance in meters into results[0]. A one-element
      // array is enough, because bearings are stored only when the array is longer.
      float[] results = new float[1];
      Location.distanceBetween(
          currentLocation.getLatitude(), currentLocation.getLongitude(),
          addr.getLatitude(), addr.getLongitude(), results);
      formattedDistance = formatter.formatDistance(results[0], units);
    }
    return formattedDistance;
  }

  /**
   *
   * @param place
   *          the place object that is being checked
   * @return return true if given place is a non-synthetic POI, false otherwise.
   */
  public static boolean isTypePOI(Place place) {
    // Synthetic POIs are excluded.
    return (place != null) && (place.getPlaceType() == PlaceType.POI)
        && !place.isSynthetic();
  }

  /**
   * Returns a {@link Geolocation} instance, created using the latitude and longitude values from the given place.
   * @param place The {@link Place} object to retrieve the {@link Geolocation}.
   * @return The {@link Geolocation} instance, created using the latitude and longitude values from the given place.
   * Returns null if place is null, or the <code>latitude</code>, <code>longitude</code>, or both are not present.
   */
  public static Geolocation getGeolocation(Place place) {
    Geolocation ret = null;
    if (place != null) {
      PlaceAddress address = place.getAddress();
      // Both coordinates must be set; an address with only one gives null.
      if (address != null && address.hasLatitude() && address.hasLongitude()){
        ret = Geolocation.of(address.getLatitude(), address.getLongitude());
      }
    }

    return ret;
  }

  private static class DisplayHoursItem implements CollapsibleListItem {
    private final Spanned mHoursText;

    public DisplayHoursItem(String hoursText) {
      // The HTML is parsed once here, turning the <b> markup from
      // convertAggrHoursToDisplayableAMPM into bold spans.
      mHoursText = Html.fromHtml(hoursText);
    }

    @Override
    public Spanned getText() {
      return mHoursText;
    }
  }

  /**
   * Utility class that only has static methods.
   */
  private PlaceUtils() {
    // Throwing also stops instantiation through reflection.
    throw new UnsupportedOperationException("do not instantiate");
  }
}
