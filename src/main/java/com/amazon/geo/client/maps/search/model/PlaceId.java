package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.StringWrapper;

import java.util.UUID;

/**
 * A unique identifier for a Place. This immutable type wraps a basic String. Instances of this type
 * should not be mixed with non-Place String instances
 */
public final class PlaceId extends StringWrapper {
  /**
   * A fixed identifier whose value is the literal "NAME".
   */
  public static final PlaceId NAME = new PlaceId("NAME");

  private PlaceId(final String value) {
    super(value);
  }

  /**
   * @param placeId
   * @return a PlaceId whose underlying value is the trimmed id, or null if the id is null.
   * @throws IllegalArgumentException if id is empty or 100% whitespace.
   */
  public static PlaceId of(String placeId) throws IllegalArgumentException {
    // A null input gives null instead of an error. The empty check runs before trimming and the
    // whitespace check after, so "" and "   " are rejected with different messages, while "  abc "
    // becomes "abc".
    if (placeId != null) {
      Preconditions.checkArgument(!placeId.isEmpty(), "value cannot be empty");
      placeId = placeId.trim();
      Preconditions.checkArgument(!placeId.isEmpty(), "value cannot be all whitespace");
      return new PlaceId(placeId);
    }
    return null;
  }

  /**
   * @param covers from a renderable
   * @return a place Id for the applicable covers.
   */
  public static PlaceId fromCovers(final Covers covers) {
    return Covers.getPlaceId(covers);
  }

  public static PlaceId createRandom() {
    // A UUID string is never blank, so this call to of never throws.
    return of(UUID.randomUUID().toString());
  }

  /**
   * @param id
   * @return a String representing the identifier value, which is null if and only if the id is
   *         null. You can reverse this operation by passing the result to {@link #of(String)}
   */
  public static String valueOf(PlaceId id) {
    return id == null ? null : id.getValue();
  }

  @Override
  public String toString() {
    return getValue();
  }
}
