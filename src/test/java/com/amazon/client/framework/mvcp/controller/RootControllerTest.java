/*
 * Builds a root controller over a bare Robolectric activity, hangs recording controllers under it,
 * and pushes and pops URI states. The test checks the exact order of enter, change and exit calls
 * and observer reports, along with the active controller and the history. A second test saves the
 * history into a Bundle, sends it through a Parcel and restores it into a fresh root.
 */
package com.amazon.client.framework.mvcp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.client.framework.mvcp.presentation.Presentation;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Controller state changes: a state's path names the controllers to enter, controllers left out
 * are exited, those kept are told of the change, and a state that cannot be entered leaves the
 * history as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RootControllerTest {

    /**
     * Shared by the recording controllers and the observer, so a single list holds their events in
     * call order.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private RootController mRoot;

    private class Recording extends ControllerAdapter {
        Recording(String name, Controller parent) {
            super(name, parent);
        }

        @Override
        public boolean enterState(URI state, String[] below) {
            // below holds the path segments under this controller, joined with /; entering /a/b#x
            // gives a.enterb for a, and b.enter for b, whose below is empty.
            mEvents.add(getControllerName() + ".enter" + String.join("/", below));
            return false;
        }

        @Override
        public boolean onEnteredStateChange(URI state, String[] below) {
            mEvents.add(getControllerName() + ".change");
            return false;
        }

        @Override
        public boolean exitState(URI state, String[] below) {
            mEvents.add(getControllerName() + ".exit");
            return false;
        }

        @Override
        public Presentation findLocalPresentation(int presentationId) {
            return null;
        }
    }

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity is only built, not created; wrapActivity gives the root the
        // ActivityComponentManager its constructor takes.
        mRoot = new RootController(ActivityComponentManager.wrapActivity(activity, "test"));
    }

    @Test
    public void stateChangesEnterAndExitTheControllersOnThePath() {
        final Recording a = new Recording("a", mRoot);
        final Recording b = new Recording("b", a);
        a.startObservingController(new ControllerObserver() {
            @Override
            public void onRootStateChange(Controller enteredController, URI oldState, URI newState) {
                mEvents.add(oldState + "->" + newState);
            }

            @Override
            public void onEnteredStateChange(Controller changedController, boolean isEntered) {
                mEvents.add("a.entered=" + isEntered);
            }
        });

        assertTrue(mRoot.pushRootState(URI.create("/a/b#x")));
        assertSame(b, mRoot.getActiveController());
        assertTrue(mRoot.pushRootState(URI.create("/a#y")));
        // Going from /a/b#x to /a#y exits b, which has dropped off the path, and tells a, which
        // stays, of the change; the observer on a reports entered=true once, on the first push.
        assertEquals(List.of("a.enterb", "b.enter", "a.entered=true", "/->/a/b#x",
                "b.exit", "a.change", "/a/b#x->/a#y"), mEvents);

        // No controller is named "z": the state is refused, and the old one entered again.
        mEvents.clear();
        assertFalse(mRoot.pushRootState(URI.create("/z")));
        assertEquals(URI.create("/a#y"), mRoot.getRootState());
        // The refused push exits a and then enters it again for the kept state /a#y.
        assertEquals(List.of("a.exit", "a.enter"), mEvents);

        mEvents.clear();
        assertTrue(mRoot.popRootState());
        assertSame(b, mRoot.getActiveController());
        assertTrue(mRoot.popRootStateBackTo(RootController.ROOT_CONTROLLER_URI));
        assertSame(mRoot, mRoot.getActiveController());
        // Popping returns to /a/b#x, so b is entered again while a is only told of the change;
        // popping back to the root URI then exits b and a, and a's observer reports entered=false.
        assertEquals(List.of("a.change", "b.enter", "/a#y->/a/b#x",
                "b.exit", "a.exit", "a.entered=false", "/a/b#x->/"), mEvents);
        // The root state cannot be popped.
        assertFalse(mRoot.popRootState());
    }

    @Test
    public void historySurvivesTheSavedInstanceState() {
        new Recording("a", mRoot);
        mRoot.pushRootState(URI.create("/a#one"));
        mRoot.pushRootState(URI.create("/a#two"));
        final Bundle saved = new Bundle();
        mRoot.saveHistory(saved);

        final Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back checks that the history survives real
        // parceling rather than only living in an in-memory Bundle.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        setUp();
        // A fresh root with a new controller named a, so the restored path has a controller to
        // enter.
        new Recording("a", mRoot);
        assertTrue(mRoot.restoreHistory(restored));
        // History lists the newest state first and ends with the root state /.
        assertEquals(List.of(URI.create("/a#two"), URI.create("/a#one"), URI.create("/")),
                mRoot.getRootHistory());
    }
}
