/*
 * Describes a special place slot, such as home, work or school, as an interface exposing its
 * definition, display name, icon and optional bookmark. The nested Immutable helper snapshots any
 * implementation. It checks that the icon and the bookmark's definition agree with the source's
 * definition, then returns an anonymous object holding the definition, icon and bookmark reference
 * read at copy time.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import android.content.res.Resources;

import com.amazon.geo.client.maps.util.Preconditions;

public interface SpecialLocation {
    public SpecialLocationDefinition getId();

    public String getName();

    public int getIconId();

    public Bookmark getBookmark();

    /**
     * Static holder only; the private constructor throws, so it is never instantiated.
     */
    class Immutable {
        private Immutable() {
            throw new UnsupportedOperationException("do not instantiate");
        }

        /**
         * Returns null for a null original. The bookmark reference is read once here, so later
         * bookmark changes on the original do not show in the copy. The name is still looked up
         * from resources on each getName call.
         */
        public static SpecialLocation copyOf(final SpecialLocation original, final Resources resources) {
            if (original == null) {
                return null;
            }
            
            Preconditions.checkArgument(resources != null, "resources cannot be null");
            
            final SpecialLocationDefinition def = original.getId();
            Preconditions.checkArgument(def != null, "original.getId() cannot be null");
            
            final int iconId = original.getIconId();
            Preconditions.checkArgument(iconId == def.getIconId(), "original.getIconId() doesn't match original.getId().getIconId()");
            
            final Bookmark bookmark = original.getBookmark();
            if (bookmark != null) {
                Preconditions.checkArgument(def.equals(bookmark.getSpecialLocationId()), "original.getBookmark().getSpecialLocationId() doesn't match original.getId()");
            }
            
            return new SpecialLocation() {
                @Override
                public SpecialLocationDefinition getId() {
                    return def;
                }

                @Override
                public String getName() {
                    return def.getDisplayName(resources);
                }

                @Override
                public int getIconId() {
                    return iconId;
                }

                @Override
                public Bookmark getBookmark() {
                    return bookmark;
                }
            }; 
        }
    }
}
