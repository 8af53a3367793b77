/*
 * Writes a stage name into the preferences file that the versioning code reads, launches the app
 * and checks which update dialog texts appear on screen. Each stage gives one case: no dialog, the
 * update dialog with its general message, or the end-of-life dialog shown in place of the update
 * one.
 */
package com.amazon.geo.client.maps.versions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class VersioningComponentTest {

    /** The map-version server's manifest for the given stage, as the device's stage. */
    private static List<String> startOnStage(String stage) {
        final Context context = RuntimeEnvironment.getApplication();
        // The preferences file name must be the one the app reads at launch, and the stage is
        // written before MapsStart.launch so the launch sees it.
        new VersioningSharedPreferencesManager(context.getSharedPreferences(
                "com.amazon.geo.client.renderer.MapsAppActivityEac", Context.MODE_PRIVATE)).updateStageInfo(stage);
        final Activity activity = MapsStart.launch(null);
        return MapsStart.screenTexts(activity);
    }

    @Test
    public void currentVersionGetsNoDialog() {
        final List<String> texts = startOnStage("prod");
        assertFalse(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_title)));
        // For the current stage neither the update title nor the end-of-life title may appear.
        assertFalse(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_eol_title)));
    }

    @Test
    public void olderVersionMustUpdate() {
        final List<String> texts = startOnStage("update");
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_title)));
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_general_message)));
    }

    @Test
    public void endOfLifeRuleWinsOverUpdate() {
        final List<String> texts = startOnStage("eol");
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_eol_title)));
        // Checking that the update title is absent shows that end-of-life takes precedence rather
        // than both dialogs showing.
        assertFalse(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_title)));
    }
}
