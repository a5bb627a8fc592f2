package com.amazon.workspaces.activities;

import static com.amazon.workspaces.activities.PresessionHarness.answerReconnect;
import static com.amazon.workspaces.activities.PresessionHarness.register;
import static com.amazon.workspaces.activities.PresessionHarness.signIn;
import static com.amazon.workspaces.activities.PresessionHarness.signInPageLoaded;
import static com.amazon.workspaces.activities.PresessionHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresessionTest {

    @Before
    public void setUp() throws Exception {
        PresessionHarness.setUp();
    }

    @Test
    public void knownCodeIsSavedAndLoadsSignIn() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        assertEquals("SLtest+MYORG1", Preferences.getCurrentRegCode(activity));
        assertEquals("myorg", Preferences.getOrganizationName(activity));
        assertEquals(1, Preferences.getRegistrationCodes(activity).getSavedRegistrationsAsList().size());
    }

    @Test
    public void unknownCodeShowsItsError() throws Exception {
        PresessionActivity activity = register("SLtest+NOSUCH1");
        TextView message = activity.findViewById(R.id.login_retry_errormessage);
        waitFor("the error", () -> message.getVisibility() == View.VISIBLE
                && message.getText().toString().equals(activity.getString(R.string.invalid_registration_code_error_message)));
        assertEquals("", Preferences.getCurrentRegCode(activity));
    }

    @Test
    public void signInLaunchesTheSession() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        assertNull(signIn(activity, "alice", "alice-pw"));
        answerReconnect(true);
        Intent[] started = new Intent[1];
        waitFor("the session", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(InSessionActivity.class.getName()));
        Client client = started[0].getParcelableExtra(InSessionActivity.CLIENT_KEY);
        assertEquals("127.0.0.1", client.getIP());
        assertEquals(4172, client.getPort());
    }
}
