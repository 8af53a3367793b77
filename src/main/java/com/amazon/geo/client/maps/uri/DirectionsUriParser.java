package com.amazon.geo.client.maps.uri;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.geo.client.maps.InvalidIntentUriException;
import com.amazon.geo.client.maps.routing.RouteRequestParamsBuilder;

/**
 * Defines the parsing contract for direction Uris. Implemented by {@link AmazonUriParser}
 */
public interface DirectionsUriParser {

  /**
   * Parse the given {@link Uri uri} and store the results in the request builder. It is assumed that
   * the RouteRequestParamsBuilder is in its default state.
   *
   * @param builder The builder to store the results of parsing.
   * @param uri The uri to parse.
   * @param extras These extras will override any extras in the uri.
   * @throws InvalidIntentUriException If the uri is not in any supported format.
   */
  public void parseDirectionsUri(RouteRequestParamsBuilder builder, Uri uri, Bundle extras)
      throws InvalidIntentUriException;
}
