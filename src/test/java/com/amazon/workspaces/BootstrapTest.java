/*
 * Robolectric tests of what the application sets up when it starts: the strict TLS default, the
 * log file under the files directory, the copying of chosen logcat tags into that file, the
 * metrics records seen through the MetricsFactory log tag, and the log uploads to the local
 * Gateway. The tests share process-wide singletons, ForesterClient and the application, so upload
 * counts are measured from a baseline. Timing-dependent outcomes are polled through
 * PresessionHarness.waitFor instead of fixed waits where possible.
 */
package com.amazon.workspaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.EditText;

import com.amazon.workspaces.activities.LaunchTest;
import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.activities.PresessionHarness;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.ssl.StrictTlsSocketFactory;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    @Test
    public void applicationSetsUpTlsLogFileAndMetrics() throws Exception {
        // Robolectric creates the manifest's application class before each test, so its onCreate
        // has already run when these checks begin.
        WorkspacesApplication application = (WorkspacesApplication) RuntimeEnvironment.getApplication();

        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof StrictTlsSocketFactory);
        assertEquals(application.getFilesDir() + File.separator + "workspaces.log", application.logFilePath);
        assertEquals(application.logFilePath, ForesterClient.getInstance().getLogPath());

        // A log4j line must land in the same file, so log4j's appender writes to logFilePath.
        Logger.getLogger(BootstrapTest.class).info("bootstrap log line");
        String log = new String(Files.readAllBytes(new File(application.logFilePath).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("bootstrap log line"));
    }

    @Test
    public void appLogsReachTheLogFileThroughLogcat() throws Exception {
        WorkspacesApplication application = (WorkspacesApplication) RuntimeEnvironment.getApplication();
        File logFile = new File(application.logFilePath);
        // Upper bound of 20 s for the polling loop; the assertions below run either way, so a
        // timeout shows up as their failure.
        long end = System.currentTimeMillis() + 20000;
        // The copy thread starts following logcat a moment after the application starts.
        while (System.currentTimeMillis() < end && !read(logFile).contains("copied line")) {
            // Both tags are written again on each pass, so lines sent before the copier started
            // following logcat don't matter.
            Log.d("Skylight", "copied line");
            Log.d("NotListed", "filtered line");
            Thread.sleep(200);
        }
        String log = read(logFile);
        // Copied lines take the form "<request id> - D/<tag>: <message>", with the request id from
        // the client metrics.
        assertTrue(log.contains(ForesterClient.getInstance().getClientMetrics().getRequestId() + " - D/Skylight: copied line"));
        // Only listed tags are copied, so the NotListed line must be absent even though it was
        // logged on every pass.
        assertTrue(!log.contains("filtered line"));

        // The health check that a launch starts logs under its own tag at debug level.
        LaunchTest.launch(null);
        // waitFor polls until the condition holds, so the health check may log after launch
        // returns.
        PresessionHarness.waitFor("a health-check line", () -> read(logFile).contains(" - D/ConnectionHealthCheck: "));
    }

    @Test
    public void operationMetricsAreRecorded() throws Exception {
        PresessionActivity activity = LaunchTest.launch(null);
        ((EditText) activity.findViewById(R.id.edit_reg_code)).setText("SLtest+MYORG1");
        activity.findViewById(R.id.presession_reg_ok_button).performClick();
        // Each record is logged under MetricsFactory; the pattern needs the program and source
        // fields and a hello datapoint of the form hello=<digits>;TI;1 among the others.
        PresessionHarness.waitFor("the hello metrics", () -> ShadowLog.getLogsForTag("MetricsFactory").stream()
                .anyMatch(item -> item.msg.matches("record .*program=WorkSpaces_INTEG_IAD source=Android datapoints=\\[.*, hello=[0-9]+;TI;1, .*")));
        assertTrue(PresessionHarness.recorded(", ClientLaunch=1;CT;"));
    }

    @Test
    public void logUploadSendsOnlyTheNewPartAndRetries() throws Exception {
        PresessionHarness.setUp();
        Gateway gateway = Gateway.start();
        WorkspacesApplication application = (WorkspacesApplication) RuntimeEnvironment.getApplication();
        // Earlier tests in this process may already have uploaded, so counts are taken relative to
        // this baseline.
        int before = gateway.uploads().length;
        // Each reset starts an upload of the log file; one more upload must arrive.
        ForesterClient.getInstance().reset();
        PresessionHarness.waitFor("the first upload", () -> gateway.uploads().length == before + 1);
        Logger.getLogger(BootstrapTest.class).info("written after the first upload");
        // The Gateway refuses the next single post, so the upload started by the reset below only
        // lands on its retry.
        gateway.failUploads(1);
        ForesterClient.getInstance().reset();
        // The refused post is tried again 10 s later.
        Thread.sleep(10000);
        PresessionHarness.waitFor("the retried upload", () -> gateway.uploads().length == before + 2);

        // Uploads are gzip files. Uncompressed, the first must equal the start of the log file and
        // the second the bytes right after it, so the uploader keeps an offset and sends only what
        // was added since the last accepted post.
        byte[] first = gunzip(gateway.uploads()[before]);
        byte[] second = gunzip(gateway.uploads()[before + 1]);
        byte[] file = Files.readAllBytes(new File(application.logFilePath).toPath());
        assertArrayEquals(Arrays.copyOfRange(file, 0, first.length), first);
        assertArrayEquals(Arrays.copyOfRange(file, first.length, first.length + second.length), second);
        assertTrue(new String(second, StandardCharsets.UTF_8).contains("written after the first upload"));

        // A refused upload is tried three times at most.
        gateway.failUploads(3);
        // With three refusals queued, the first try and both retries are refused within the 25 s
        // that follow.
        ForesterClient.getInstance().reset();
        Thread.sleep(25000);
        // Refusals stop, and 10 s more would leave room for a fourth try.
        gateway.failUploads(0);
        Thread.sleep(10000);
        // No fourth try came, so the count is still the two uploads from above.
        assertEquals(before + 2, gateway.uploads().length);

        // With no log file named yet, nothing is uploaded and the reset goes on.
        ForesterClient.getInstance().setLogPath(null);
        // Must return without throwing; the path is put back so later tests in this process see
        // the same log file.
        ForesterClient.getInstance().reset();
        ForesterClient.getInstance().setLogPath(application.logFilePath);
    }

    /**
     * Decompresses a whole upload into memory for byte comparison with the log file.
     */
    private static byte[] gunzip(File file) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
            return in.readAllBytes();
        }
    }

    /**
     * A file that doesn't exist yet reads as "", so polling before the copier creates it keeps
     * waiting instead of failing.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
