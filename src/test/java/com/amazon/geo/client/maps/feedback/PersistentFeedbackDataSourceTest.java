package com.amazon.geo.client.maps.feedback;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.feedback.model.SearchFeedbackInfo;
import com.amazon.geo.client.maps.util.Jsonable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent feedback info kept for the feedback menus: newest first, by info version, up to a limit.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentFeedbackDataSourceTest {

    @Test
    public void recentInfoComesNewestFirstForItsVersionOnly() {
        final Application app = RuntimeEnvironment.getApplication();
        final PersistentFeedbackDataSource recent = Required.from(app, PersistentFeedbackDataSource.class);
        final List<Class<? extends Jsonable>> changes = new ArrayList<Class<? extends Jsonable>>();
        recent.addListener(new PersistentFeedbackDataSource.FeedbackDataSourceListener() {
            @Override
            public void onFeedbackDataSourceChanged(Class<? extends Jsonable> feedbackInfoClass) {
                changes.add(feedbackInfoClass);
            }
        });
        recent.addFeedback(new SearchFeedbackInfo("old layout", "", (String) null), 2);
        for (String query : new String[] {"pizza", "parks", "museums"}) {
            recent.addFeedback(new SearchFeedbackInfo(query, "", (String) null), SearchFeedbackInfo.VERSION);
        }
        MapsStart.idle();
        assertEquals(4, changes.size());
        assertEquals(3, recent.getRecentFeedbackCount(SearchFeedbackInfo.class, SearchFeedbackInfo.VERSION));

        final List<String> queries = new ArrayList<String>();
        recent.getMostRecentFeedback(SearchFeedbackInfo.class, SearchFeedbackInfo.VERSION, 2,
                new PersistentFeedbackDataSource.MostRecentFeedbackCallback<SearchFeedbackInfo>() {
                    @Override
                    public void onResultsReceived(
                            List<PersistentFeedbackDataSource.RecentFeedback<SearchFeedbackInfo>> results) {
                        for (PersistentFeedbackDataSource.RecentFeedback<SearchFeedbackInfo> result : results) {
                            queries.add(result.info.getReadableQuery());
                        }
                    }
                });
        MapsStart.idle();
        final List<String> expected = new ArrayList<String>();
        expected.add("museums");
        expected.add("parks");
        assertEquals(expected, queries);
    }
}
