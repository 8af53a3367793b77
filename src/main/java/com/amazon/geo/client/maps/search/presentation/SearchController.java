package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.os.StrictMode;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionController;
import com.amazon.geo.client.maps.util.MapsThreadFactory;
import com.amazon.geo.client.renderer.MapControlService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Manages Maps Search life cycle
 */
@RegisteredComponent("comp.app.geo.search")
public class SearchController extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter {

    /**
     * One fixed pool is shared by the async search service and the reverse geocode service. Tasks
     * beyond 20 concurrent ones wait in the queue.
     */
    private static final int MAX_THREADS = 20;
    private final Context mContext;
    private final boolean mDebug;
    private final ExecutorService mSearchExecutor;
    private final SearchService mSearchService;
    private final SearchSuggestionController mSuggestionController;
    private final MapsResources mMapsResources;

    /**
     * Constructor
     *
     * @param context The context to use for this controller.
     * @param searchService The search service used to perform searches.
     * @param mapsResources The maps resources component.
     */
    public SearchController(final Context context, final SearchService searchService,
            final MapsResources mapsResources) {
        this.mContext = context;
        this.mSearchService = searchService;
        VersionInfo versionInfo = Required.from(context, VersionInfo.class);
        // Debug builds enable StrictMode logging on search threads and drop the account
        // requirement.
        this.mDebug = versionInfo.isDebug();

        ThreadFactory threadFactory;
        // Debug threads detect every StrictMode violation except network access and disk reads.
        // Violations are logged only, so search threads may do network I/O without noise.
        if (this.mDebug) {
            threadFactory = new MapsThreadFactory("SearchThread", new StrictMode.ThreadPolicy.Builder()
                    .detectAll().permitNetwork().permitDiskReads().penaltyLog().build());
        } else {
            threadFactory = new MapsThreadFactory("SearchThread");
        }
        this.mSearchExecutor = Executors.newFixedThreadPool(MAX_THREADS, threadFactory);
        // Suggestions run on the shared background executor, not on the search pool, so typing
        // does not compete with searches for threads.
        this.mSuggestionController = new SearchSuggestionController(context,  Required.from(
                context, "comp.app.geo.backgroundexecutor", ExecutorService.class));
        this.mMapsResources = mapsResources;
    }

    /**
     * Create a search UI controller
     *
     * @param mapActivity The map activity in which to create the search UI controller.
     * @param rootController The root controller.
     *
     * @return The new search UI controller.
     */
    public SearchUIController createNewSearchUIController(final ActivityComponent mapActivity,
            final Controller rootController) {
        MapControlService mapControl = Required.from(mapActivity.getActivityContext(),
                MapControlService.class);
        // Each call builds a new SearchControllerServices bound to this controller and the given
        // activity.
        return new SearchUIController(mapActivity, mapControl.getProjector(),
                new SearchControllerServices(this, mapActivity), this.mMapsResources,
                rootController);
    }

    /**
     * Get the ExecutorService to use for searches.
     *
     * @return The ExecutorService to use for searches.
     */
    public ExecutorService getSearchExecutorService() {
        return this.mSearchExecutor;
    }

    /**
     * Get the suggestion controller to use for handling text suggestions as the user types search
     * terms in the search box.
     *
     * @return The SuggestionController to use for providing search suggestions.
     */
    public SearchSuggestionController getSuggestionController() {
        return this.mSuggestionController;
    }

    /**
     * @return true if an Amazon account is required to be able to perform Search functions, false
     *         if not.
     */
    public boolean requiresAmazonAccount() {
        // Release builds require an account and debug builds do not. This value is passed to every
        // SearchPreconditionValidator.
        return !mDebug;
    }

    /**
     * Returns the search service.
     *
     * @return A reference to the search service currently being used by this controller.
     */
    public SearchService getSearchService() {
        return mSearchService;
    }

    protected Context getContext() {
        return this.mContext;
    }
}
