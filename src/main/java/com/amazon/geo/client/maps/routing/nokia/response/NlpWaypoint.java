/*
 * Reads one JSON object into a waypoint and keeps only its linkId field. parse walks the object's
 * fields and hands each value token to parseField, which stores linkId and skips or rejects any
 * other field.
 */
package com.amazon.geo.client.maps.routing.nokia.response;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NlpWaypoint implements JsonParseable {

	protected String linkId;

	/**
	 * @return the linkId
	 */
	public String getLinkId() {
		return linkId;
	}

	@Override
	public void parseField(String fieldName, JsonParser jp, boolean ignoreUnknowns) throws IOException {
		if (fieldName.equals("linkId")) {
			linkId = jp.getText();
		} else if (ignoreUnknowns) {
			// Containers are skipped so that the next nextToken in parse lands on the following
			// field name. A scalar value is a single token and needs no skipping.
			if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) {
				jp.skipChildren();
			}
		} else {
			throw new IOException("Unrecognized field '" + fieldName + "'");
		}

	}

	@Override
	public void parse(JsonParser jp) throws IOException {
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			throw new IOException("Expected NlpWaypoint data to start with an object");
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
			parseField(fieldName, jp, true);
		}
	}

}
