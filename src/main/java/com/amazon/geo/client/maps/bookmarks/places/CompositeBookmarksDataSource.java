/*
 * Presents several bookmark data sources as one. Entries keep the builder's add order, with an
 * optional default source appended last that accepts every bookmark. Lookups and deletes scan
 * entries in order and stop at the first hit, while add, update and getReplacementMessage go to
 * the first source whose filter accepts the bookmark. Each outside listener is wrapped once and
 * registered with every source; per-item events pass straight through, and map-changed events are
 * rebuilt into one merged map for all listeners.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.Predicate;
import com.amazon.geo.client.maps.util.Predicates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines several bookmark data sources; each bookmark is routed to the first
 * data source whose filter accepts it.
 */
public class CompositeBookmarksDataSource implements IBookmarksDataSource.SyncableDataSource {

  /**
   * Collects entries in add order; the default is appended last when build runs.
   */
  public static class Builder {
      private final List<Entry> entries;
      private IBookmarksDataSource defaultDataSource;
      OnBookmarksChangedListener listener;

      /**
       * Private, so instances come only from builder().
       */
      private Builder() {
          entries = new ArrayList<Entry>();
          defaultDataSource = null;
          listener = null;
      }

      public Builder add(IBookmarksDataSource dataSource, Predicate<Bookmark> filter) 
      {
          Preconditions.checkArgument(dataSource != null, "dataSource cannot be null");
          Preconditions.checkArgument(filter != null, "filter cannot be null");
          entries.add(new Entry(dataSource, filter));
          
          return this;
      }

      public Builder setDefault(IBookmarksDataSource dataSource) {
          this.defaultDataSource = dataSource;
          return this;
      }

      public CompositeBookmarksDataSource build() 
      {

          // Copied, so calls on the builder after build do not change the built instance.
          final List<Entry> builtEntries = new ArrayList<Entry>();
          builtEntries.addAll(entries);
          
          // Without a default, a bookmark no filter accepts makes add, update and
          // getReplacementMessage throw IllegalStateException.
          if (defaultDataSource != null) {
              builtEntries.add(new Entry(defaultDataSource, Predicates.alwaysTrue()));
          }

          return new CompositeBookmarksDataSource(builtEntries);
      }
  }

  private final List<Entry> entries;
  private final Map<OnBookmarksChangedListener, PrivateListener> listeners;

  private CompositeBookmarksDataSource(List<Entry> entries) 
  {
      this.entries = entries;
      this.listeners = new HashMap<OnBookmarksChangedListener, PrivateListener>();
  }

  public static Builder builder() {
      return new Builder();
  }

  @Override
  public Map<PlaceId, Bookmark> getBookmarksMap() throws BookmarksDataStorageException {
      // Later entries overwrite earlier ones on the same PlaceId: if sources A then B both hold P,
      // B's bookmark is returned. Any source's storage exception aborts the whole merge.
      final Map<PlaceId, Bookmark> allBookmarks = new HashMap<PlaceId, Bookmark>();
      for (final Entry entry : entries) {
    	  allBookmarks.putAll(entry.dataSource.getBookmarksMap());
      }
      
      return allBookmarks;
  }

  @Override
  public Bookmark getBookmark(PlaceId id) throws BookmarksDataStorageException {
      // Returns the first non-null result in entry order, or null when no source has the id.
      for (final Entry entry : entries) {
          final Bookmark bookmark = entry.dataSource.getBookmark(id);
          if (null != bookmark) {
              return bookmark;
          }
      }
      return null;
  }

  @Override
  public void addBookmark(Bookmark bookmark) throws BookmarksDataStorageException, DuplicateBookmarkException {
      // Routed by filter alone; a DuplicateBookmarkException can only come from the chosen source,
      // not from a copy held elsewhere.
      destinationOf(bookmark).addBookmark(bookmark);
  }

  @Override
  public void updateBookmark(Bookmark bookmark) throws BookmarksDataStorageException, BookmarkNotFoundException {
       // Goes to the filter's source even if the bookmark is stored in another one, whose
       // BookmarkNotFoundException then propagates.
       destinationOf(bookmark).updateBookmark(bookmark);	
  }

  @Override
  public void deleteBookmark(PlaceId id) throws BookmarkNotFoundException, BookmarksDataStorageException {
      // Not-found means try the next source; the first successful delete stops the scan, so only
      // that source loses the bookmark. A storage exception aborts at once.
      for (final Entry entry : entries) {
          try {
              entry.dataSource.deleteBookmark(id);
              return;
          } catch (final BookmarkNotFoundException e) {
          }
      }
      throw new BookmarkNotFoundException("Bookmark with id=" + id + " not found");
  }

  @Override
  public boolean containsBookmark(PlaceId id) throws BookmarksDataStorageException {
      for (final Entry entry : entries) {
          if (entry.dataSource.containsBookmark(id)) {
              return true;
          }
      }
      return false;
  }

  @Override
  public boolean synchronize() throws BookmarksDataStorageException {
	boolean syncedAny = false;
      for (final Entry entry : entries) {
        if (entry.dataSource instanceof IBookmarksDataSource.SyncableDataSource)
        {
        	final IBookmarksDataSource.SyncableDataSource syncable = (IBookmarksDataSource.SyncableDataSource) entry.dataSource;  
            // The non-short-circuit |= calls synchronize on every syncable source, even after one
            // has returned true.
            syncedAny |= syncable.synchronize();
        }     
      }
      return syncedAny;
  }

  @Override
  public String getReplacementMessage(Bookmark bookmark) {
	  // A null bookmark gives null without choosing a source.
	  return (bookmark==null) ? null : destinationOf(bookmark).getReplacementMessage(bookmark);
  }

  @Override
  public boolean addListener(OnBookmarksChangedListener listener) {
      // A listener already registered is refused. Otherwise one wrapper is made and registered
      // with every source, whose own return values are ignored.
      if (listeners.containsKey(listener)) {
          return false;
      } else {
          final PrivateListener privateListener = new PrivateListener(listener);
          listeners.put(listener, privateListener);
          for (final Entry entry : entries) {
              entry.dataSource.addListener(privateListener);
          }
          return true;
      }
  }

  @Override
  public boolean removeListener(OnBookmarksChangedListener listener) {
      // Unregisters the same wrapper from every source it was added to.
      final PrivateListener privateListener = listeners.remove(listener);
      if (privateListener == null) {
          return false;
      } else {
          for (final Entry entry : entries) {
              entry.dataSource.removeListener(privateListener);
          }
          return true;
      }
  }

  private IBookmarksDataSource destinationOf(Bookmark bookmark) {
      for (final Entry entry : entries) {
          // First accepting filter wins, so entry order sets priority.
          if (entry.filter.apply(bookmark)) {
              return entry.dataSource;
          }
      }
      throw new IllegalStateException("No matching data source for bookmark: " + bookmark.toString());
  }

  /**
   * Inner class so it can read the outer listeners map and call onAnyBookmarkMapModified.
   */
  private class PrivateListener implements OnBookmarksChangedListener {

      private final OnBookmarksChangedListener delegate;

      public PrivateListener(OnBookmarksChangedListener delegate) {
          this.delegate = delegate;
      }

      @Override
      public void onBookmarksMapModified(Map<PlaceId, Bookmark> ids) {
          // Every wrapper receives the same source event; only one of them merges and notifies all.
          if (!listeners.isEmpty() && listeners.values().iterator().next() == this) {
              // The source's own map is ignored and a merged one is rebuilt. With two outside
              // listeners, one source event reaches both wrappers, and only the first in hash
              // order reacts, so each listener is told once.
              onAnyBookmarkMapModified();
          }
      }

      @Override
      public void onBookmarkAdded(Bookmark bookmark) {
          // Item events go only to this wrapper's own listener, unchanged.
          delegate.onBookmarkAdded(bookmark);
      }

      @Override
      public void onBookmarkRemoved(PlaceId id) {
          delegate.onBookmarkRemoved(id);
      }

      @Override
      public void onBookmarkUpdated(Bookmark bookmark) {
          delegate.onBookmarkUpdated(bookmark);
      }
  }

  private void onAnyBookmarkMapModified() {
      final Map<PlaceId, Bookmark> masterMap = new HashMap<PlaceId, Bookmark>();
      for (final Entry entry : entries) {
          try {
              // A source that fails here simply has its bookmarks missing from the merged map.
              masterMap.putAll(entry.dataSource.getBookmarksMap());
          } catch (BookmarksDataStorageException e) {
              // continue on a failure retrieving a bookmark map.
          }
      }
      // Every registered listener receives the same map instance.
      for (final OnBookmarksChangedListener listener : listeners.keySet()) {
          listener.onBookmarksMapModified(masterMap);
      }
  }

  /**
   * Pairs a data source with the filter that decides which bookmarks are written to it.
   */
  private static class Entry {

      private final IBookmarksDataSource dataSource;
      private final Predicate<Bookmark> filter;

      public Entry(IBookmarksDataSource dataSource, Predicate<Bookmark> filter) {
          this.dataSource = dataSource;
          this.filter = filter;
      }
  }

}
