/*
 * Robolectric tests that drive the presession screen against the local `Gateway`, covering the
 * health check, branding and feature flags. Most tests register a code through
 * `PresessionHarness`, then poll with `waitFor`, which idles the main looper between checks, until
 * icons, texts, saved files or metric log lines show the expected result. Tests that need the
 * health check to run with a stored code register first and then launch the app again. The one
 * test that changes gateway state restores it in a `finally` block.
 */
package com.amazon.workspaces.activities;

import static com.amazon.workspaces.activities.PresessionHarness.register;
import static com.amazon.workspaces.activities.PresessionHarness.signInPageLoaded;
import static com.amazon.workspaces.activities.PresessionHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.connection.healthcheck.ConnectionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.Arrays;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {

    @Before
    public void setUp() throws Exception {
        // Starts the gateway and clears cached reconnect credentials before each test, so no test
        // sees in-memory state from an earlier one.
        PresessionHarness.setUp();
    }

    private static int icon(PresessionActivity activity, int id) {
        // Returns the resource id the view's drawable was created from, through its Robolectric
        // shadow, so stage and logo icons can be compared with `R.drawable` ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Registers, then opens the app again so the check runs with a code, as on a later start. */
    private static PresessionActivity registeredApp() throws Exception {
        PresessionActivity first = register("SLtest+MYORG1");
        // The second launch starts only after registration has reached the sign-in page.
        waitFor("the sign-in page", () -> signInPageLoaded(first));
        return LaunchTest.launch(null);
    }

    @Test
    public void healthCheckPassesEveryStage() throws Exception {
        PresessionActivity activity = registeredApp();
        // The six stage icons of the check, from the network connection through to the round trip
        // time; the wait ends only when all six show the success drawable.
        int[] stages = {R.id.network_connection_image, R.id.public_internet_image, R.id.access_to_workspaces_connection_manager_image,
                R.id.access_to_tcp_4172_image, R.id.access_to_udp_4172_image, R.id.connection_round_trip_time_image};
        waitFor("every stage healthy", () -> Arrays.stream(stages).allMatch(id -> icon(activity, id) == R.drawable.tangram_success));
        // Every UDP reply comes after 20 ms, so the average round trip is no shorter.
        String rtt = ((TextView) activity.findViewById(R.id.connection_round_trip_time_text)).getText().toString();
        // Accepts 20 to 99, or any three or more digits without a leading zero: "(20 ms)" and
        // "(135 ms)" pass, while "(19 ms)" and "(5 ms)" fail. The actual text is the failure
        // message.
        assertTrue(rtt, rtt.matches("Round trip time \\(([2-9][0-9]|[1-9][0-9]{2,}) ms\\)"));
        // Matches a `MetricsFactory` log line whose datapoints contain the success metric.
        waitFor("the check's metric", () -> PresessionHarness.recorded(", healthCheckSuccess=1;CT;"));
        assertTrue(((TextView) activity.findViewById(R.id.last_check_time_text)).getText().toString().startsWith("Last checked:"));
    }

    @Test
    public void closedTcpPortStopsTheCheckAndCheckAgainRunsItAnew() throws Exception {
        PresessionActivity activity = registeredApp();
        // Waiting for the last stage makes the first check finish before the port closes, so only
        // the re-run meets the closed port.
        waitFor("the first check", () -> icon(activity, R.id.connection_round_trip_time_image) == R.drawable.tangram_success);
        Gateway.start().setTcpHealthCheckOpen(false);
        try {
            activity.findViewById(R.id.check_again).performClick();
            waitFor("the TCP failure", () -> icon(activity, R.id.access_to_tcp_4172_image) == R.drawable.tangram_error);
            // The UDP stage, which follows TCP, is left with the warning icon rather than reaching
            // success or error.
            assertEquals(R.drawable.tangram_warning, icon(activity, R.id.access_to_udp_4172_image));
        } finally {
            // Reopens the port even when a wait or assertion fails.
            Gateway.start().setTcpHealthCheckOpen(true);
        }
    }

    @Test
    public void connectivityChangeRunsTheCheck() throws Exception {
        PresessionActivity activity = registeredApp();
        waitFor("the first check", () -> icon(activity, R.id.connection_round_trip_time_image) == R.drawable.tangram_success);
        long checked = ConnectionStatus.getLastCheckedTimeInMilliseconds();
        // The 5 ms pause makes a new check's timestamp strictly greater than `checked` in
        // milliseconds.
        Thread.sleep(5);
        // A connectivity broadcast alone must start the check, with no click on check again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("a new check", () -> ConnectionStatus.getLastCheckedTimeInMilliseconds() > checked);
    }

    @Test
    public void brandingIsDownloadedSavedAndShown() throws Exception {
        PresessionActivity activity = register("SLtest+MYORG1");
        ImageView logo = activity.findViewById(R.id.presession_logo);
        // Passes once the logo has become a bitmap whose pixel (1, 1) equals the expected branded
        // colour, not the default resource drawable.
        waitFor("the branded logo", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF1565C0);
        // The branding reply and the logo are saved under these names in the app's files
        // directory.
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "workspacesBrandingConfig").toPath()), StandardCharsets.UTF_8).contains("MyOrg Desktop"));
        assertTrue(new File(activity.getFilesDir(), "workspacesBrandedLogo").exists());
        assertEquals("Authorised users only.", ((TextView) activity.findViewById(R.id.legal_banner_text_view)).getText().toString());
        activity.showCustomedTroubleShootingWindow();
        // The troubleshooting dialog's message must carry the branded name and client link.
        String tip = ((TextView) PresessionHarness.shownDialog(activity).findViewById(android.R.id.message)).getText().toString();
        assertTrue(tip, tip.contains("MyOrg Desktop") && tip.contains("https://clients.myorg.example"));
    }

    @Test
    public void organisationWithoutBrandingKeepsTheDefaults() throws Exception {
        PresessionActivity activity = register("SLtest+PLAIN1");
        TextView legal = activity.findViewById(R.id.legal_banner_text_view);
        // With no branding, the legal banner stays empty after the sign-in page loads.
        waitFor("the branding answer", () -> signInPageLoaded(activity) && legal.getText().length() == 0);
        assertEquals(R.drawable.tangram_ws_logo, icon(activity, R.id.presession_logo));
    }

    @Test
    public void reconnectDisabledFlagTurnsReconnectOff() throws Exception {
        PresessionActivity activity = register("SLtest+PLAIN1");
        Switch reconnect = activity.findViewById(R.id.extended_reconnect_switch);
        // The flags reply for this code disables the switch; the test then requires it to be
        // unchecked as well.
        waitFor("the feature flags", () -> !reconnect.isEnabled());
        assertTrue(!reconnect.isChecked());
    }
}
