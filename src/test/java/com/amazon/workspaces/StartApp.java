/*
 * Starts the local Gateway, launches LaunchActivity from the manifest's launcher intent, then
 * builds whichever activity that launch started next. It drives the main looper until the
 * connection health check has run, prints the visible texts and the health icon's resource name,
 * and draws the window into target/screenshot.png. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.amazon.workspaces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.workspaces.activities.LaunchActivity;
import com.amazon.workspaces.connection.healthcheck.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import gateway.Gateway;

/**
 * The start (README): starts the gateway stand-in, launches the app through the manifest's launcher intent, prints the activity
 * shown and its visible texts, and saves a screenshot to target/screenshot.png. Not part of the
 * test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before launch, since the first screen starts a connection health check.
        Gateway.start();
        System.out.println("Gateway stand-in started on this machine");
        // A device's WebView creates this as soon as one exists.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        // Resolved from the manifest, so this is the same entry intent a device's launcher sends.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the activity through create, start and resume; what it started is read from
        // the application's queue of started activities.
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> shown = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(shown, next).setup().get();
        // Let the connection health check that the screen starts finish.
        long end = System.currentTimeMillis() + 15000;
        // A check time of 0 means no check has finished yet. The main looper is idled on each pass
        // so posted results get handled, and after 15 s it goes on regardless.
        while (System.currentTimeMillis() < end && ConnectionStatus.getLastCheckedTimeInMilliseconds() == 0) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Another half second and idle lets UI updates posted after the check run before anything
        // is printed.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        System.out.println("Activity shown: " + shown.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        ImageView health = activity.findViewById(R.id.reg_connection_health_check_image);
        // The health image exists only on some screens; without it the line is skipped.
        if (health != null) {
            // getCreatedFromResId gives the drawable's resource id, printed here by its entry
            // name.
            System.out.println("Connection health icon: "
                    + activity.getResources().getResourceEntryName(shadowOf(health.getDrawable()).getCreatedFromResId()));
        }

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so it needs setup() to have run a layout pass.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and skips hidden views together with their children. An empty
     * TextView prints its hint in brackets: an empty field hinting Email prints "[Email]".
     * Subclasses such as buttons and edit fields count as TextViews.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + value);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
