/*
 * Starts a text-to-speech handler once a usable engine is known. If either of the two named engine
 * packages is installed, the handler starts at once. Otherwise the platform's voice-data check
 * activity runs; if that check fails, the install activity runs, and the handler starts once that
 * activity returns. The instance registers itself as an activity result listener and unregisters
 * when the handler starts or when no check activity exists.
 */
package com.amazon.geo.client.maps.routing;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager;
import com.amazon.client.framework.acf.activity.ActivityResultListener;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Ensures that text to speech initialization occurs when in the correct state.
 */
public class TextToSpeechBootstrapper implements ActivityResultListener {
    /** The package name for Ivona TTS on devices with OEM access. */
    public static final String IVONA_TTS_PACKAGE = "com.ivona.tts.oem";

    /** The package name for Ivona TTS on stock devices. */
    public static final String IVONA_TTS_PACKAGE_STOCK = "com.ivona.tts";

    /**
     * Controls the warning logged for each engine package that is not installed.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(TextToSpeechBootstrapper.class);

    private ActivityComponent mActivityComponent;
    private TextToSpeechHandler mTtsHandler;
    private PackageManager mPackageManager;
    private ActivityLifecycleManager mLifecycleManager;
    /**
     * Request codes of the check and install activities, matched in onActivityResult. They stay -1
     * until the matching activity is launched.
     */
    private int mTtsDataCheckCode = -1;
    private int mTtsDataInstallCode = -1;

    private TextToSpeechBootstrapper(ActivityComponent activityComponent, TextToSpeechHandler ttsHandler) {
        // When the handler is not in state 0, nothing is registered and the fields stay null.
        if (ttsHandler.getState() != 0) {
            // Only an uninitialized handler is bootstrapped.
            return;
        }

        mTtsHandler = ttsHandler;
        mActivityComponent = activityComponent;
        mPackageManager = mActivityComponent.getActivityContext().getPackageManager();

        mLifecycleManager = Required.from(mActivityComponent.getActivityContext(), ActivityLifecycleManager.class);
        // Registered before any activity is launched so the result reaches onActivityResult.
        mLifecycleManager.addActivityResultListener(this);

        String pkg = getIvonaPackageName();

        if (pkg == null) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

            List<ResolveInfo> list = mPackageManager.queryIntentActivities(checkIntent, 0);
            // If no activity handles the check action, the handler is never started and the
            // listener is removed.
            if (list.size() > 0) {
                // The request id is stored so onActivityResult can recognise the check activity's
                // reply.
                mTtsDataCheckCode = mLifecycleManager.getNextActivityRequestId();
                Activity activity = Required.from(mActivityComponent.getActivityContext(), Activity.class);
                activity.startActivityForResult(checkIntent, mTtsDataCheckCode);
            } else {
                MapsLog.warn(TAG, true, "TTS is disabled");
                mLifecycleManager.removeActivityResultListener(this);
            }
        } else {
            initTtsHandler();
        }

    }

    /**
     * The caller need not keep the returned object; registration with the lifecycle manager keeps
     * it reachable.
     */
    public static void startTts(ActivityComponent activityComponent, TextToSpeechHandler ttsHandler) {
        // The instance keeps itself alive as an activity result listener of the lifecycle manager.
        new TextToSpeechBootstrapper(activityComponent, ttsHandler);
    }

    private void initTtsHandler() {
        // The boolean is true when a named engine package was found; otherwise the handler gets a
        // null package.
        final String pkg = getIvonaPackageName();

        mTtsHandler.init(getIvonaPackageName(), pkg != null);

        Activity activity = Required.from(mActivityComponent.getActivityContext(), Activity.class);
        TextToSpeechHandler.setTTSAudioStream(activity);

        // Unregisters the listener and drops references, so later results are ignored.
        mLifecycleManager.removeActivityResultListener(this);
        mActivityComponent = null;
        mPackageManager = null;
        mTtsHandler = null;
    }

    private String getIvonaPackageName() {
        String pkg = checkPackageName(mPackageManager, IVONA_TTS_PACKAGE);
        if (pkg == null) {
            pkg = checkPackageName(mPackageManager, IVONA_TTS_PACKAGE_STOCK);
        }
        return pkg;
    }

    /**
     * Returns the name when getApplicationInfo finds the package and null when it throws. For
     * example, if the OEM package is missing but the stock one is installed, getIvonaPackageName
     * returns the stock name.
     */
    private static String checkPackageName(PackageManager pm, String name) {
        try {
            pm.getApplicationInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (DEBUG) {
                MapsLog.warn(TAG, DEBUG, name + " is not installed");
            }
            name = null;
        }

        return name;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onActivityResult(ActivityComponent activityComponent, int requestCode, int resultCode,
            Intent data) {
        boolean wasHandled = false;
        if (requestCode == mTtsDataCheckCode) {
            wasHandled = true;
            Activity activity = Required.from(mActivityComponent.getActivityContext(), Activity.class);
            // On a failed check, the install activity is launched under a new request id and the
            // instance keeps listening.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                MapsLog.warn(TAG, true, "Failed to find a fully functional TTS engine.  Installing data.");
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                mTtsDataInstallCode = mLifecycleManager.getNextActivityRequestId();
                activity.startActivityForResult(installIntent, mTtsDataInstallCode);
            } else {
                initTtsHandler();
            }
        } else if (requestCode == mTtsDataInstallCode) {
            wasHandled = true;
            initTtsHandler();
        }

        // Returns false for request codes this instance did not issue.
        return wasHandled;
    }
}
