package com.amazon.workspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.ssl.StrictTlsSocketFactory;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    @Test
    public void applicationSetsUpTlsLogFileAndMetrics() throws Exception {
        WorkspacesApplication application = (WorkspacesApplication) RuntimeEnvironment.getApplication();

        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof StrictTlsSocketFactory);
        assertEquals(application.getFilesDir() + File.separator + "workspaces.log", application.logFilePath);
        assertEquals(application.logFilePath, ForesterClient.getInstance().getLogPath());

        Logger.getLogger(BootstrapTest.class).info("bootstrap log line");
        String log = new String(Files.readAllBytes(new File(application.logFilePath).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("bootstrap log line"));
    }
}
