/*
 * Tests bookmark storage on disk and in a cloud dataset that the tests read and write as a JSON
 * file, keyed by place id, inside the app's private sync_cloud directory. They cover an upgrade
 * from a version 10 database and a round trip of an address's city. They also cover copying device
 * bookmarks to the cloud on first start, taking in cloud changes after a sync broadcast, and
 * letting the cloud win after offline changes once a connectivity broadcast arrives.
 */
package com.amazon.geo.client.maps.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.client.framework.acf.Required;
import com.amazon.device.sync.BackgroundSyncer;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Bookmarks of the EAC build, kept in WhisperSync (its device store stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class WhispersyncBookmarksDataSourceTest {

    @Test
    public void anUpgradeFromVersion10KeepsTheSavedFavorites() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A version 10 database: step 9 rebuilt the favorites table with all of today's columns,
        // and the bookmarks and feedback tables come in later steps.
        final SQLiteDatabase db = new MapsSQLiteOpenHelper(app).getWritableDatabase();
        // Dropping the two later tables leaves the layout a version 10 database had, so the
        // upgrade has to create them.
        db.execSQL("DROP TABLE bookmarks");
        db.execSQL("DROP TABLE feedback");
        // ADDR holds the address lines as a JSON array, and FAV_TYPE uses the old favorite name of
        // the type.
        db.execSQL("INSERT INTO favorites_v2 (FAV_ID, DISPLAY_NAME, LATITUDE, LONGITUDE, ADDR, FAV_TYPE)"
                + " VALUES ('cafe', 'Blue Cafe', '47.6', '-122.3', '[\"1 Blue Cafe Way\"]',"
                + " 'SEARCH_RESULT_FAVORITE')");
        // Setting version 10 and closing the database makes the next open run the upgrade steps
        // from 10.
        db.setVersion(10);
        db.close();

        // The favorite saved before the upgrade is still found as a bookmark.
        assertTrue(new DiskBookmarksDataSource(app).containsBookmark(PlaceId.of("cafe")));
    }

    @Test
    public void aBookmarkReadBackFromTheDeviceKeepsTheCityOfItsAddress() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Bookmark cafe = bookmark(app, "cafe", "Blue Cafe");
        // The city is set on the Android address after the bookmark is built, so the test checks
        // that a field the builder never saw is stored as well.
        cafe.getAddress().getAndroidAddress().setLocality("Seattle");
        final DiskBookmarksDataSource disk = new DiskBookmarksDataSource(app);
        disk.addBookmark(cafe);

        assertEquals("Seattle", disk.getBookmark(cafe.getId()).getAddress().getLocality());
    }

    @Test
    public void bookmarksMoveToTheCloudAndCloudChangesReachTheApp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A bookmark kept on the device before WhisperSync: the first start copies it up.
        new DiskBookmarksDataSource(app).addBookmark(bookmark(app, "park", "Green Park"));
        // The first start is where the device bookmark is copied to the cloud dataset.
        MapsStart.launch(null);
        final BookmarksController controller = Required.from(app, BookmarksController.class);
        controller.addBookmark(bookmark(app, "cafe", "Blue Cafe"), null);
        MapsStart.idle();
        // The place's details bring a new address, which the cloud copy takes too.
        controller.updateBookmarkAddress(PlaceId.of("cafe"),
                Place.builder(PlaceId.of("cafe"), bookmark(app, "cafe", "Blue Cafe Annex").getAddress()).build());
        MapsStart.idle();

        final JSONObject dataset = readCloud(app);
        assertTrue(dataset.has("park"));
        assertTrue(dataset.getString("cafe").contains("1 Blue Cafe Annex Way"));
        // One bookmark copied up from the device plus the cafe added afterwards.
        assertEquals(2, controller.getAllBookmarksSortedByLastAccessed().size());

        // Another device adds a bookmark; the sync broadcast brings it in.
        dataset.put("zoo", bookmark(app, "zoo", "City Zoo").toJsonString());
        writeCloud(app, dataset);
        // The sync broadcast is limited to this app's package, and it makes the controller read
        // the cloud dataset again.
        app.sendBroadcast(new Intent(BackgroundSyncer.ACTION_SYNC).setPackage(app.getPackageName()));
        MapsStart.idle();
        assertEquals("City Zoo", controller.getBookmark(PlaceId.of("zoo")).getDisplayName());
    }

    @Test
    public void aBookmarkChangedOfflineAndInTheCloudTakesTheCloudVersion() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final BookmarksController controller = Required.from(app, BookmarksController.class);
        MapsStart.idle();
        final Bookmark cafe = bookmark(app, "cafe", "Blue Cafe");
        controller.addBookmark(cafe, null);
        MapsStart.idle();

        // The current network is kept so that it can be restored later.
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Both the active network and the network list are cleared, so the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        // The bookmark is changed while offline; the cloud copy is then replaced behind the app's
        // back.
        controller.touchBookmark(controller.getBookmark(cafe.getId()));
        MapsStart.idle();
        final JSONObject dataset = readCloud(app);
        dataset.put("cafe", bookmark(app, "cafe", "Blue Cafe and Bakery").toJsonString());
        writeCloud(app, dataset);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Bringing the network back and sending the connectivity broadcast starts the sync that
        // settles the conflict.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapsStart.idle();
        assertEquals("Blue Cafe and Bakery", controller.getBookmark(cafe.getId()).getDisplayName());
        // The cloud keeps its version too, so the offline change was not pushed over it.
        assertTrue(readCloud(app).getString("cafe").contains("Blue Cafe and Bakery"));

        // Changed offline again while another device deletes it: the cloud's deletion wins.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        controller.touchBookmark(controller.getBookmark(cafe.getId()));
        MapsStart.idle();
        final JSONObject deleted = readCloud(app);
        deleted.remove("cafe");
        writeCloud(app, deleted);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapsStart.idle();
        // The bookmark changed offline is removed on the device because the cloud no longer has
        // it.
        assertNull(controller.getBookmark(cafe.getId()));
    }

    /**
     * The dataset file lies under the account's directory and then the app's package directory
     * inside the private sync_cloud directory.
     */
    private static File cloud(Context context) {
        return new File(context.getDir("sync_cloud", Context.MODE_PRIVATE),
                MAPAccountManager.STAND_IN_ACCOUNT + "/" + context.getPackageName() + "/BOOKMARKSMAPPING.json");
    }

    /**
     * Reads the whole file as UTF-8 and parses it as one JSON object.
     */
    private static JSONObject readCloud(Context context) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(cloud(context).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Overwrites the whole file with the given dataset.
     */
    private static void writeCloud(Context context, JSONObject dataset) throws Exception {
        try (FileOutputStream out = new FileOutputStream(cloud(context))) {
            out.write(dataset.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every bookmark sits at 47.6, -122.3 and its address line is 1, then the name, then Way, so
     * the address text changes with the name.
     */
    private static Bookmark bookmark(Context context, String id, String name) {
        final Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 " + name + " Way");
        address.setLatitude(47.6);
        address.setLongitude(-122.3);
        return new Bookmark.BookmarkBuilder(context.getResources(), PlaceId.of(id))
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                .displayName(name).address(new PlaceAddress(address)).build();
    }
}
