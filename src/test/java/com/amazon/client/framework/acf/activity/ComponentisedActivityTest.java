/*
 * Builds a Robolectric activity with two recording components and one state listener that all
 * append to a shared list. The test drives the activity from create through destroy and compares
 * the list with the exact expected order of component callbacks and reported states. It finds the
 * activity's lifecycle manager through Required on the activity. A second test checks that a
 * detached fragment component raises MissingActivityException.
 */
package com.amazon.client.framework.acf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amazon.client.framework.acf.MissingActivityException;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager.ActivityComponentLifecycleState;
import com.amazon.geo.client.maps.actionbar.GenericActionbarActivityComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Activity components are told of the activity's lifecycle steps in order, and find the activity
 * and its manager through the activity's registry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentisedActivityTest {

    /**
     * Static because Robolectric constructs TestActivity itself, so the components cannot be
     * handed a list owned by the test; it outlives each test, which is why the test clears it
     * first.
     */
    static final List<String> sEvents = new ArrayList<String>();

    public static class TestActivity extends ComponentisedActivity {
        public TestActivity() {
            super("TestActivity");
        }

        @Override
        protected void onLocalCreate(ActivityComponentManager manager, Bundle icicle) {
            // Adding a before b fixes the expected order: a's create and resume come before b's,
            // while pause and destroy reach b first.
            manager.addActivityComponentLifecycle(new Recorder(this, "a"));
            manager.addActivityComponentLifecycle(new Recorder(this, "b"));
            // As the expected list shows, each state name lands after the events of every
            // component for that same step.
            manager.addActivityLifecycleStateListener(new ActivityLifecycleStateListener() {
                @Override
                public void onActivityLifecycleStateChange(ActivityComponent component,
                        ActivityComponentLifecycleState oldState, ActivityComponentLifecycleState newState) {
                    sEvents.add(newState.name());
                }
            });
        }
    }

    static class Recorder extends ActivityComponentInner {
        private final String mName;

        Recorder(Activity activity, String name) {
            super(activity);
            mName = name;
        }

        @Override
        public void onActivityCreate(Bundle savedInstanceState) {
            // Components reach the activity through the activity's registry.
            assertSame(getBaseContext(), Required.from(getActivityContext(), Activity.class));
            sEvents.add(mName + ".create");
        }

        @Override
        public void onActivityResume() {
            sEvents.add(mName + ".resume");
        }

        @Override
        public void onActivityPause() {
            sEvents.add(mName + ".pause");
        }

        @Override
        public void onActivityDestroy() {
            sEvents.add(mName + ".destroy");
        }
    }

    @Test
    public void componentsAreToldOfLifecycleStepsInOrder() {
        sEvents.clear();
        final ActivityController<TestActivity> controller =
                Robolectric.buildActivity(TestActivity.class).create().start().resume();
        final ActivityLifecycleManager manager =
                Required.from(controller.get(), ActivityLifecycleManager.class);
        assertEquals(ActivityComponentLifecycleState.ACLS_RUNNING,
                manager.getCurrentActivityLifecycleState());

        // After restart the activity is started and stopped again without resuming, so no
        // component gets a second resume or pause; for these steps the expected list holds only
        // state names.
        controller.pause().stop().restart().start().stop().destroy();

        assertEquals(List.of("a.create", "b.create", "ACLS_CREATED",
                "ACLS_STARTED", "a.resume", "b.resume", "ACLS_RUNNING",
                // Teardown steps reach components last added first.
                "b.pause", "a.pause", "ACLS_PAUSED", "ACLS_STOPPED",
                "ACLS_RESTARTING", "ACLS_RESTARTED", "ACLS_STOPPED",
                "b.destroy", "a.destroy", "ACLS_DESTROYED"), sEvents);
    }

    /**
     * getActivityOrThrow is given a component built with new and never attached to an activity.
     */
    @Test
    public void detachedFragmentComponentIsReportedAsMissingActivity() {
        // A fragment component that is not attached has no activity to find its manager through.
        assertThrows(MissingActivityException.class, () ->
                MissingActivityException.getActivityOrThrow(new GenericActionbarActivityComponent()));
    }
}
