/*
 * Holds exactly one mutable slot per special location definition and keeps each slot pointing at
 * the bookmark assigned to it. reset rebuilds all assignments from a full bookmark collection,
 * update applies one changed bookmark, and remove clears whatever slot holds a given bookmark ID.
 * getAll exposes the live slots, so callers see later changes, whereas getReadOnlyCopy returns
 * snapshots that stay fixed.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import android.content.res.Resources;

import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpecialLocationSet {
    private static final String TAG = MapsLog.getTag(SpecialLocationSet.class);

    /**
     * Mutable slot whose definition and resources are fixed at construction and whose bookmark can
     * be swapped; being private, it is reachable only from this class.
     */
    private static class WriteableSpecialLocation implements SpecialLocation {
        private final SpecialLocationDefinition mId;
        private final Resources mResources;

        private Bookmark mBookmark;

        public WriteableSpecialLocation(SpecialLocationDefinition id, final Resources resources) {
            Preconditions.checkArgument(id != null, "def cannot be null");
            Preconditions.checkArgument(resources != null, "resources cannot be null");
            
            mId = id;
            mResources = resources;
            mBookmark = null;
        }

        @Override
        public SpecialLocationDefinition getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mId.getDisplayName(mResources);
        }

        @Override
        public int getIconId() {
            return mId.getIconId();
        }

        @Override
        public Bookmark getBookmark() {
            return mBookmark;
        }

        /**
         * Accepts null to clear the slot; a non-null bookmark must carry this slot's definition,
         * or an IllegalArgumentException is thrown and the old bookmark is kept.
         */
        public void setBookmark(final Bookmark newFav) throws IllegalArgumentException {
            if (newFav != null) {
                if (!newFav.getSpecialLocationId().equals(mId)) {
                    throw new IllegalArgumentException("Bookmark does not refer to this special location");
                }
            }
            mBookmark = newFav;
        }

        /**
         * Equality depends only on the definition, and only between instances of this same class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpecialLocation that = (SpecialLocation) o;
            return getId().equals(that.getId());
        }
    }

    private final Resources resources;
    
    /**
     * locations and writeableLocations hold the same objects in enum order; the first is the
     * unmodifiable view handed to callers, the second keeps the writable type for internal
     * updates.
     */
    private final List<SpecialLocation> locations;
    private final List<WriteableSpecialLocation> writeableLocations;

    public SpecialLocationSet(final Resources resources) {
        Preconditions.checkArgument(resources != null, "resources cannot be null");
        
        this.resources = resources;
        writeableLocations = new ArrayList<WriteableSpecialLocation>();
        
        for (final SpecialLocationDefinition def : SpecialLocationDefinition.values()) {
            final WriteableSpecialLocation location = new WriteableSpecialLocation(def, resources);
            writeableLocations.add(location);
        }

        // The view wraps a fresh copy of the list, so its structure cannot change, but the
        // elements stay the live writeable slots.
        locations = Collections.unmodifiableList(new ArrayList<SpecialLocation>(writeableLocations));
    }

    public SpecialLocation get(final SpecialLocationDefinition id) {
        if (id == null) {
            return null;
        }

        for (final SpecialLocation location : locations) {
            if (location.getId().equals(id)) {
                return location;
            }
        }

        // The constructor adds one slot per enum value, so any non-null definition is found before
        // this line.
        throw new IllegalStateException("invalid special location type " + id.name());
    }

    public List<SpecialLocation> getAll() {
        return locations;
    }
    
    // Note that Collections.unmodifiableList doesn't prevent modifying the elements
    // of a collection, so we need to deep-copy all the elements. 
    public List<SpecialLocation> getReadOnlyCopy() {
        final List<SpecialLocation> copyList = new ArrayList<SpecialLocation>(locations.size());
        
        for (final SpecialLocation location : locations) {
            copyList.add(SpecialLocation.Immutable.copyOf(location, resources));
        }
        
        return Collections.unmodifiableList(copyList);
    }

    /**
     * Replaces all assignments from the given bookmarks, skipping those with no special location
     * ID. For input [A:HOME, B:none, C:HOME, D:WORK], HOME gets A, C only triggers a warning, WORK
     * gets D and SCHOOL is set to null.
     */
    public void reset(final Iterable<Bookmark> bookmarks) {
        Preconditions.checkArgument(bookmarks != null, "bookmarks cannot be null");
        
        Map<SpecialLocationDefinition, Bookmark> favMap = new HashMap<SpecialLocationDefinition, Bookmark>();

        Iterator<Bookmark> it = null;
        for (it = bookmarks.iterator(); it.hasNext();) {
            final Bookmark fav = it.next();
            final SpecialLocationDefinition type = fav.getSpecialLocationId();

            if (type != null) {
                if (!favMap.containsKey(type)) {
                    favMap.put(type, fav);
                } else {
                    // This is bad...
                    MapsLog.warn(TAG, "Multiple bookmarks found for " + type.name());
                }
            }

            // Stops scanning once every slot has a candidate, here three, so duplicates after that
            // point are not logged.
            if (favMap.size() == locations.size()) {
                break;
            }
        }

        for (Iterator<WriteableSpecialLocation> locationIt = writeableLocations.iterator(); locationIt.hasNext(); ) {
            final WriteableSpecialLocation specialLocation = locationIt.next();
            final Bookmark fav = favMap.get(specialLocation.getId());
            specialLocation.setBookmark(fav);
        }
    }

    /**
     * Clears or updates any special locations associated with the given Bookmark, as determined by
     * the Bookmark's special location ID.
     * 
     * @param bookmark may be null
     */
    public void update(final Bookmark bookmark) {
        if (bookmark != null) {
            
            final SpecialLocationDefinition bookmarkSpecialLocationId = bookmark.getSpecialLocationId();
            
            for (final WriteableSpecialLocation specialLocation : writeableLocations) {
                
                // Example: bookmark P held by HOME is updated to carry WORK; WORK's slot takes P,
                // and HOME's slot, still holding P's ID, is cleared. If P carries no special
                // location ID, no slot matches by definition and any slot holding P is only
                // cleared.
                if (specialLocation.getId().equals(bookmarkSpecialLocationId)) {
                    // Set the new Bookmark into the matching special location
                    specialLocation.setBookmark(bookmark);
                    
                } else if (matches(specialLocation, bookmark)) {
                    // Bookmark was previously associated with a special location that
                    // is no longer relevant. Clear that association.
                    specialLocation.setBookmark(null);  
                }
            }
        }
    }

    /**
     * Clears every slot whose bookmark has the given ID; slots holding other bookmarks are
     * untouched.
     */
    public void remove(final PlaceId bookmarkId) {
        for (final WriteableSpecialLocation specialLocation : writeableLocations) {
            final Bookmark fav = specialLocation.getBookmark();
            
            if (fav != null && fav.getId().equals(bookmarkId)) {
                specialLocation.setBookmark(null);
            }
        }
    }

    /**
     * True when the slot's current bookmark has the same ID as the given one, regardless of their
     * special location IDs.
     */
    private static boolean matches(final SpecialLocation location, final Bookmark bookmark) {
        final Bookmark locFav = location.getBookmark();
        return locFav != null && locFav.getId().equals(bookmark.getId());
    }
}
