package com.amazon.geo.client.maps.feedback.view;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class ScratchShotTest {
    @Test
    public void shot() throws Exception {
        final Activity activity = MapsStart.launch(null);
        Required.from(activity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        MapsStart.writeScreen(activity, new File("/tmp/menu.png"));
        FeedbackMenuControllerTest.clickMenuItem(activity, activity.getString(R.string.feedback_menu_item_other));
        final Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackMenuControllerTest.delivered(shadowOf(activity).getNextStartedActivity())).setup().get();
        MapsStart.idle();
        MapsStart.writeScreen(form, new File("/tmp/form.png"));
    }
}
