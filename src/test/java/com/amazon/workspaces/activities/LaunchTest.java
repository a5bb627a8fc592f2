/*
 * Tests the app's entry path and supplies `launch`, which `InfraTest` and `PresessionHarness` also
 * use to open the app. `launch` starts `LaunchActivity` with a launcher intent, takes the intent
 * it recorded for the next activity, and checks that it targets `PresessionActivity`. It then
 * builds that activity and idles the main looper. The tests check the registration screen, the
 * rejection of a malformed code, and the filling in of a code from a link.
 */
package com.amazon.workspaces.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.amazon.workspaces.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher as Android does and follows it to the activity it opens. */
    public static PresessionActivity launch(Uri data) {
        // `data` is null for a plain launch, or a link whose code should appear in the
        // registration field.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class).setData(data);
        // Robolectric records the activity this starts instead of running it, so the next line can
        // read it back.
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PresessionActivity.class.getName(), next.getComponent().getClassName());
        PresessionActivity activity = Robolectric.buildActivity(PresessionActivity.class, next).setup().get();
        // Runs work posted during setup before callers inspect views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherShowsRegistrationScreen() {
        PresessionActivity activity = launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registration).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_reg_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.presession_reg_ok_button).getVisibility());
        // The sign-in area is hidden but keeps its layout space, since the test requires
        // `INVISIBLE`, not `GONE`.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_container).getVisibility());
    }

    @Test
    public void badCodeShowsInlineMessageAndSendsNothing() {
        PresessionActivity activity = launch(null);
        ((EditText) activity.findViewById(R.id.edit_reg_code)).setText("not a code");
        activity.findViewById(R.id.presession_reg_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invalid_registration_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registration).getVisibility());
        // No request means no progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linkFillsInTheCode() {
        // The part of the link after the scheme, "SLtest+ABC123", must land in the code field
        // unchanged, plus sign included.
        PresessionActivity activity = launch(Uri.parse("workspaces://SLtest+ABC123"));
        assertNotNull(activity);
        assertEquals("SLtest+ABC123", ((EditText) activity.findViewById(R.id.edit_reg_code)).getText().toString());
    }
}
