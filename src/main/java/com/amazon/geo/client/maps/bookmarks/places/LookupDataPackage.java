/*
 * Immutable pair of a lookup handle and a covers map that writes itself through MapsJsonGenerator
 * and is read back through JSON_CREATOR. Reading is positional: the private constructor expects
 * the two fields in the same order toJson writes them.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

public class LookupDataPackage implements Jsonable {

	private final String mLookupHandle;
	private final Map<String, String> mCovers;
	
	public String getLookupHandle() {
		return mLookupHandle;
	}
	
	public Map<String, String> getCovers() {
		return mCovers;
	}
	
	/**
	 * Stores the given map itself, so later changes by the caller show through getCovers.
	 */
	public LookupDataPackage(String lookupHandle, Map<String, String> covers) {
		mLookupHandle = lookupHandle;
		mCovers = covers;
	}
	
	
	
	@Override
	public void toJson(MapsJsonGenerator json) throws JsonGenerationException, IOException {
		// mLookupHandle must come before mCovers, because the parsing constructor reads them in
		// that order.
		json.writeStringField("mLookupHandle", mLookupHandle);
		json.writeMapField("mCovers", mCovers);
	}
	
	/** JsonObject constructor */
	private LookupDataPackage(final MapsJsonParser json) throws JsonParseException, IOException {
		// Each value is read only after its field name is checked with
		// Bookmark.validateJsonFieldName, so reordering or renaming fields breaks parsing.
		Bookmark.validateJsonFieldName("mLookupHandle", json.getCurrentName(), json.getCurrentLocation());
		mLookupHandle = json.getText(true);
		Bookmark.validateJsonFieldName("mCovers", json.getCurrentName(), json.getCurrentLocation());
		// Parsed covers always go into a fresh HashMap owned by this instance.
		mCovers = new HashMap<String, String>();
		json.loadMap(mCovers, true);
	}

	public static final Jsonable.Creator<LookupDataPackage> JSON_CREATOR = new Jsonable.Creator<LookupDataPackage>() {
		@Override
		public LookupDataPackage createFromJson(final MapsJsonParser json) throws JsonParseException, IOException {
			return new LookupDataPackage(json);
		}
	};
}
