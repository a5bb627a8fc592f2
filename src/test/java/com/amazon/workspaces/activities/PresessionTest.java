/*
 * Robolectric tests that drive PresessionActivity through registration, sign-in, reconnect,
 * desktop restoration, settings and network retry, then check what was stored in Preferences,
 * which views are visible and which activity was started. Most tests start with register(...)
 * using a registration code and then call waitFor with a condition, because results arrive
 * asynchronously and appear later as view or preference changes. The outcome each test expects
 * depends on the registration code and user name it passes in. Robolectric's
 * getNextStartedActivity removes the intent it returns, so each check sees only activities started
 * since the previous check.
 */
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.authflow.auth.Client;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.model.SavedRegistration;
import com.amazon.workspaces.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PresessionTest {

    @Before
    public void setUp() throws Exception {
        PresessionHarness.setUp();
    }

    @Test
    public void knownCodeIsSavedAndLoadsSignIn() throws Exception {
        // A known code should end with the sign-in page loaded, the code stored as current, the
        // organisation name stored as "myorg" and exactly one saved registration.
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        assertEquals("SLtest+MYORG1", Preferences.getCurrentRegCode(activity));
        assertEquals("myorg", Preferences.getOrganizationName(activity));
        assertEquals(1, Preferences.getRegistrationCodes(activity).getSavedRegistrationsAsList().size());

        // A later start with the stored code shows the sign-in page.
        PresessionActivity later = LaunchTest.launch(null);
        waitFor("the sign-in page", () -> signInPageLoaded(later));
        // The registration view is expected to be INVISIBLE rather than GONE, so it still takes up
        // layout space while the login container is shown.
        assertEquals(View.VISIBLE, later.findViewById(R.id.login_container).getVisibility());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.registration).getVisibility());
    }

    @Test
    public void unknownCodeShowsItsError() throws Exception {
        PresessionActivity activity = register("SLtest+NOSUCH1");
        TextView message = activity.findViewById(R.id.login_retry_errormessage);
        // Both the visibility and the exact message text must match, so a different error shown in
        // the same view does not satisfy the wait.
        waitFor("the error", () -> message.getVisibility() == View.VISIBLE
                && message.getText().toString().equals(activity.getString(R.string.invalid_registration_code_error_message)));
        // The current code stays an empty string, so a rejected code is never stored.
        assertEquals("", Preferences.getCurrentRegCode(activity));
    }

    @Test
    public void signInLaunchesTheSession() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        // Another cookie of the site's, with an empty value, beside the user name.
        CookieManager.getInstance().setCookie(shadowOf(PresessionHarness.webView(activity)).getLastLoadedUrl(), "remember_username=; path=/");
        // signIn is expected to return null here, while wrongPasswordGetsNoAuthCode reads page
        // text from its return value.
        assertNull(signIn(activity, "alice", "alice-pw"));
        // The user name and domain come from the sign-in page's cookies.
        assertEquals("alice", Preferences.getLastUserName(activity));
        assertEquals("myorg", Preferences.getDomainName(activity));
        answerReconnect(true);
        Intent[] started = new Intent[1];
        // A lambda can capture only effectively final locals, so a one-slot array keeps the intent
        // it polled. Each poll pops one started intent, so an intent for any other activity is
        // discarded and polling goes on.
        waitFor("the session", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(InSessionActivity.class.getName()));
        Client client = started[0].getParcelableExtra(InSessionActivity.CLIENT_KEY);
        assertEquals("127.0.0.1", client.getIP());
        assertEquals(4172, client.getPort());
        // The allocation is timed from its request.
        assertTrue(ShadowLog.getLogsForTag(ForesterClient.TAG).stream()
                .anyMatch(item -> item.msg.matches("Pending allocate resource complete. Time elapsed: [0-9]{1,4}")));
    }

    /**
     * Polls the started-activity queue in the same way as signInLaunchesTheSession and returns the
     * first intent that targets InSessionActivity.
     */
    private static Intent waitForSession() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor("the session", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(InSessionActivity.class.getName()));
        return started[0];
    }

    /**
     * Waits until the desktop status container is visible, then compares its text with the
     * expected status.
     */
    private static void assertWorkspaceStatus(PresessionActivity activity, String status) throws InterruptedException {
        waitFor("the desktop status", () -> activity.findViewById(R.id.retry_workspace_status_container).getVisibility() == View.VISIBLE);
        assertEquals(status, ((TextView) activity.findViewById(R.id.retry_workspace_status_text)).getText().toString());
        // Because getNextStartedActivity pops the queue, null here means no activity at all was
        // started, including InSessionActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Registers the first organisation and signs in as the user, declining reconnect. */
    private static PresessionActivity signedIn(String user) throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        // The page returned by signIn is ignored, so a failed sign-in shows up only later, through
        // the status checks in the calling test.
        signIn(activity, user, user + "-pw");
        answerReconnect(false);
        return activity;
    }

    @Test
    public void wrongPasswordGetsNoAuthCode() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        String page = signIn(activity, "alice", "not-her-password");
        // A bad password must leave the form page showing its error text and must issue no auth
        // code that could start a session.
        assertTrue(page.contains("Wrong user name or password"));
        waitFor("the sign-in page shown", () -> PresessionHarness.webView(activity).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void userWithoutDesktopGetsNoSession() throws Exception {
        PresessionActivity activity = signedIn("bob");
        // The user bob is expected to get the status "Unavailable" and no session.
        assertWorkspaceStatus(activity, "Unavailable");
    }

    @Test
    public void stoppedDesktopIsNotLaunched() throws Exception {
        PresessionActivity activity = signedIn("carol");
        // The user carol is expected to get "Powering Off" and no launch.
        assertWorkspaceStatus(activity, "Powering Off");
    }

    @Test
    public void suspendedDesktopIsRestoredThenLaunched() throws Exception {
        PresessionActivity activity = signedIn("dave");
        // The user dave goes through the restoration view showing "Resuming" before any session
        // intent appears.
        waitFor("the restoration", () -> activity.findViewById(R.id.restoration_container).getVisibility() == View.VISIBLE);
        assertEquals("Resuming", ((TextView) activity.findViewById(R.id.restoration_workspace_status_text)).getText().toString());
        Intent session = waitForSession();
        // The counters reach the metrics library at the app's next flush: the reload on return.
        shadowOf(activity).receiveResult(session, Activity.RESULT_OK, null);
        // The recorded metrics must include exactly one pending allocation from the restoration.
        assertTrue(PresessionHarness.recorded(", allocPending=1;CT;"));
    }

    @Test
    public void cancelledRestorationLaunchesNothing() throws Exception {
        PresessionActivity activity = signedIn("dave");
        waitFor("the restoration", () -> activity.findViewById(R.id.restoration_container).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.cancel_restoration_button).performClick();
        waitFor("the sign-in page again", () -> signInPageLoaded(activity)
                && activity.findViewById(R.id.restoration_container).getVisibility() == View.GONE);
        // The sleep uses real time, and the looper is then idled so that delayed or retried work
        // can run before the test asserts that nothing was launched.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reconnectUsesTheCachedTokenAndNotMeForgetsIt() throws Exception {
        PresessionActivity first = register("SLtest+MYORG1");
        signIn(first, "alice", "alice-pw");
        answerReconnect(true);
        waitForSession();

        // Back from the session, the app offers to reconnect as the same user.
        PresessionActivity activity = LaunchTest.launch(null);
        // The second launch goes straight to the reconnect page and shows the stored user name.
        waitFor("the reconnect page", () -> activity.findViewById(R.id.reconnect_container).getVisibility() == View.VISIBLE);
        assertEquals("alice", ((TextView) activity.findViewById(R.id.reconnect_username)).getText().toString());
        // Clicking reconnect starts a session with no new sign-in.
        activity.findViewById(R.id.reconnect_button).performClick();
        waitForSession();

        // Clicking "not me" must bring back the sign-in page and hide the reconnect view, leaving
        // it INVISIBLE.
        activity.findViewById(R.id.reconnect_not_me_button).performClick();
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reconnect_container).getVisibility());
    }

    @Test
    public void reconnectSwitchIsSavedPerCode() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        activity.findViewById(R.id.settingsButton).performClick();
        // Idling the looper lets the settings view finish showing before the switch is looked up.
        ShadowLooper.idleMainLooper();
        Switch reconnect = activity.findViewById(R.id.extended_reconnect_switch);
        // The switch is flipped from whatever its current state is, so the check holds whether
        // reconnect starts enabled or disabled. The preference must follow the switch.
        reconnect.setChecked(!reconnect.isChecked());
        assertEquals(reconnect.isChecked(), Preferences.getReconnectEnabled(activity));

        // Feature flags that leave reconnect available keep the user's choice.
        reconnect.setChecked(true);
        // Setting the ReconnectDisabled flag to false must leave both the switch and the saved
        // preference on.
        activity.setFeatureState("ReconnectDisabled", false);
        ShadowLooper.idleMainLooper();
        assertTrue(reconnect.isChecked() && Preferences.getReconnectEnabled(activity));
    }

    @Test
    public void savedRegistrationsArePickedAndDeleted() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        activity.findViewById(R.id.settingsButton).performClick();
        ((EditText) activity.findViewById(R.id.edit_reg_code)).setText("SLtest+PLAIN1");
        activity.findViewById(R.id.presession_reg_ok_button).performClick();
        // Both the organisation name and the loaded page are awaited, because the name changes
        // before the new sign-in page finishes loading.
        waitFor("the second organisation", () -> "plainorg".equals(Preferences.getOrganizationName(activity)) && signInPageLoaded(activity));

        activity.findViewById(R.id.settingsButton).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.saved_registrations_list);
        // Registering a second code keeps the first, so the list shows two saved registrations.
        assertEquals(2, list.getAdapter().getCount());

        // Pick the first organisation again.
        int myorg = ((SavedRegistration) list.getAdapter().getItem(0)).getRegistrationCode().equals("SLtest+MYORG1") ? 0 : 1;
        // The test does not rely on adapter order, so it clicks whichever row holds SLtest+MYORG1.
        shadowOf(list).performItemClick(myorg);
        waitFor("the first organisation", () -> "SLtest+MYORG1".equals(Preferences.getCurrentRegCode(activity)) && signInPageLoaded(activity));

        // Delete one through its dialog.
        activity.findViewById(R.id.settingsButton).performClick();
        ShadowLooper.idleMainLooper();
        // The row is built through the adapter's getView with no view to reuse, so its delete
        // button is clicked on a fresh row view. The deletion happens only after the dialog's yes
        // text is clicked.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.delete_btn).performClick();
        PresessionHarness.shownDialog(activity).findViewById(R.id.delete_registration_yes_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Preferences.getRegistrationCodes(activity).getSavedRegistrationsAsList().size());

        // Delete all through the switch and its dialog.
        ((Switch) activity.findViewById(R.id.enable_saved_registrations_switch)).setChecked(false);
        // Turning the saved-registrations switch off opens the same confirmation dialog, and
        // confirming it must empty the saved list.
        ShadowLooper.idleMainLooper();
        PresessionHarness.shownDialog(activity).findViewById(R.id.delete_registration_yes_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Preferences.getRegistrationCodes(activity).isEmpty());
    }

    @Test
    public void advancedSettingsAreSavedByOk() throws Exception {
        PresessionActivity activity = LaunchTest.launch(null);
        activity.findViewById(R.id.showAdvancedSettingsText).performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) activity.findViewById(R.id.screen_resolution_spinner)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.scroll_direction_spinner)).setSelection(1);
        // The preferences are asserted right after the click with no wait, so OK must save the
        // spinner positions 3 and 1 synchronously.
        activity.findViewById(R.id.presession_reg_ok_button).performClick();
        assertEquals(3, Preferences.getScreenResolutionIndex(activity));
        assertEquals(1, Preferences.getScrollDirection(activity));
    }

    @Test
    public void retryAfterAFailedCallLoadsSignIn() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        waitFor("the sign-in page", () -> signInPageLoaded(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the failure.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the retry fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.login_retry_button).performClick();
        // Advances the main looper clock by three seconds so that delayed work scheduled by the
        // failed retry runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_retry_errormessage).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.login_retry_button).performClick();
        // After the network is restored, the second retry must load the sign-in page and hide the
        // error message.
        waitFor("the sign-in page", () -> signInPageLoaded(activity)
                && activity.findViewById(R.id.login_retry_errormessage).getVisibility() != View.VISIBLE);
    }
}
