package com.amazon.geo.client.maps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.stubs.device.ContactsProviderStandIn;
import com.amazon.geo.stubs.polaris.ShadowLabel;
import com.amazon.geo.stubs.polaris.ShadowPick;
import com.amazon.geo.stubs.polaris.ShadowTrafficServiceImpl;
import com.amazon.geo.stubs.server.FeedbackServer;
import com.amazon.geo.stubs.server.MapImageServer;
import com.amazon.geo.stubs.server.RoutingServer;
import com.amazon.geo.stubs.server.SearchServer;
import com.amazon.geo.stubs.server.VersionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start, with Robolectric as its host: {@code mvn -q test -Dtest=MapsStart [-Dmaps.uri=URI]}.
 * Starts the replacement servers, creates the manifest's launcher activity (with a VIEW intent for
 * the URI when one is given), runs the main looper until idle, prints the texts on screen and
 * writes target/maps-start.png. The tests start the app through {@link #launch(Intent)} too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class MapsStart {

    @Test
    public void start() throws IOException {
        final String uri = System.getProperty("maps.uri", "");
        final Activity activity = launch(uri.isEmpty() || uri.startsWith("$") ? null
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        for (String text : screenTexts(activity)) {
            System.out.println(text);
        }
        final File png = new File("target", "maps-start.png");
        writeScreen(activity, png);
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Starts the replacement servers, the contacts stand-in (unless a test installed it) and the
     * manifest's launcher activity, or the activity the
     * manifest gives the intent to, then runs the main looper until idle.
     *
     * @param intent the intent to start with; null for a plain launch
     */
    public static Activity launch(Intent intent) {
        final Context context = RuntimeEnvironment.getApplication();
        // Robolectric resets only its own shadows between tests, not the renderer stand-in's.
        ShadowPick.reset();
        ShadowLabel.reset();
        ShadowTrafficServiceImpl.reset();
        VersionServer.start();
        SearchServer.start();
        RoutingServer.start();
        FeedbackServer.start();
        MapImageServer.start();
        try (ContentProviderClient contacts = context.getContentResolver()
                .acquireContentProviderClient(ContactsContract.AUTHORITY)) {
            if (contacts == null) {
                ContactsProviderStandIn.install();
            }
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else if (intent.getComponent() == null) {
            final ResolveInfo resolved = context.getPackageManager().resolveActivity(
                    new Intent(intent).setPackage(context.getPackageName()), 0);
            if (resolved == null) {
                throw new IllegalArgumentException("No activity in the manifest handles " + intent);
            }
            intent.setClassName(context, resolved.activityInfo.name);
        }
        final Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper until it stays idle and the map's camera still, letting background work
     * (downloads, AsyncTasks) finish and post back, for at most five seconds. The app's clock moves
     * on with real time meanwhile, so animations and glides run as on a device.
     */
    public static void idle() {
        final long end = System.currentTimeMillis() + 5000;
        long clock = System.currentTimeMillis();
        int quietRounds = 0;
        while (quietRounds < 10 && System.currentTimeMillis() < end) {
            final long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            final MapCamera camera = ((NativeSystemBridge) Required.from(RuntimeEnvironment.getApplication(),
                    MapControlService.class)).getCamera();
            final boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || camera != null && camera.isGliding();
            shadowOf(Looper.getMainLooper()).idle();
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("Timed out waiting for the app");
    }

    /** @return the texts shown by the activity's window and the dialogs on top of it, in order */
    public static List<String> screenTexts(Activity activity) {
        final List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownerOf(dialog) == activity) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Lays the view out again at its size, so the picture shows its latest state. */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Draws the activity's window and, centred over it, each dialog shown, into a PNG. */
    public static void writeScreen(Activity activity, File png) throws IOException {
        final View root = activity.getWindow().getDecorView();
        layOut(root);
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ownerOf(dialog) == activity) {
                final View dialogView = dialog.getWindow().getDecorView();
                layOut(dialogView);
                canvas.save();
                canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
