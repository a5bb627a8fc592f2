/*
 * Starts a session and polls the MetricsFactory log until records for ssig, streaming and
 * round-trip time have all appeared, then destroys the activity and checks that the round-trip
 * polling executor was shut down.
 */
package com.amazon.workspaces.activities;

import static org.junit.Assert.assertTrue;

import com.amazon.workspaces.sessionmetrics.InsessionMetricsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** In a process of its own (surefire forks one per class), as the metrics client is process-wide. */
@RunWith(RobolectricTestRunner.class)
public class InSessionMetricsTest {

    @Test
    public void sessionMetricsArePolledAndRecorded() throws Exception {
        ActivityController<InSessionActivity> controller = InSessionHarness.start();
        List<String> metrics = new ArrayList<>();
        // Rebuilt from every logged item on each poll, so a failure message reflects the full
        // current set.
        PresessionHarness.waitFor("the session metrics", () -> {
            metrics.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetricsFactory")) {
                metrics.add(item.msg);
            }
            // All three kinds must be present; the ssig record must also carry the WorkspaceSsig
            // event name.
            return metrics.stream().anyMatch(m -> m.contains(", ssig=") && m.contains("eventName=SkyLight.Client.WorkspaceSsig;"))
                    && metrics.stream().anyMatch(m -> m.contains(", streaming=")) && metrics.stream().anyMatch(m -> m.contains("TxRoundTripTime="));
        });
        // The round-trip polling's threads end with the session.
        controller.pause().stop().destroy();
        // The executor is a static field of InsessionMetricsManager, so its state can be read
        // after the activity is gone.
        assertTrue(InsessionMetricsManager.inSessionRttCheckExecutor.isShutdown());
    }
}
