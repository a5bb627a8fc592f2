/*
 * Sets up process-wide services when the app starts. It installs a strict TLS socket factory for
 * HttpsURLConnection, registers the device with the metrics library, and picks a log directory. It
 * then configures log4j to write to a file and to logcat, and starts a thread that copies filtered
 * logcat output into that file. It keeps one static PCoIP core client, created on first request
 * and exited on terminate. As the session engine's clipboard listener, it copies plain-text
 * clipboard data to the system clipboard.
 */
package com.amazon.workspaces.application;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.workspaces.common.utils.CommonUtils;
import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.ssl.StrictTlsSocketFactory;
import com.drarovex.pcoip.common.jni.JNICallback;
import com.drarovex.pcoip.core.client.EnvironmentVariables;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.vchan.plugins.ClipboardData;
import com.drarovex.pcoip.vchan.plugins.ClipboardDataPlainText;
import com.drarovex.pcoip.vchan.plugins.ClipboardListener;
import com.drarovex.pcoip.vchan.plugins.KeyboardStatus;
import com.drarovex.pcoip.vchan.plugins.KeyboardStatusListener;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Application level extensions
 */
public class WorkspacesApplication extends Application implements ClipboardListener, KeyboardStatusListener {

    public static final String TAG = "WorkspacesApplication";

    /**
     * Assigned in onCreate, so getApplication returns null until the framework has created the
     * application.
     */
    private static WorkspacesApplication sApplication;
    private Activity mCurrentActivity = null;
    public String logFileDirectory;
    public String logFilePath;


    public static String ANDROID_STATIC_DEVICE_TYPE = "YOUR_DEVICE_TYPE";
    /**
     * Static, so one client is shared by every caller for the life of the process; null until
     * getPCoIPCoreClient is first called.
     */
    private static PCoIPCoreClient mCoreClient = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static synchronized WorkspacesApplication getApplication() {
        return sApplication;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     *
     * Gets a PCoIP CoreClient object.  If one hasn't been initialized yet, it will initialize
     * a new one and return that.
     *
     * @param environmentVariables The environment variables for the new CoreClient object
     * @return A PCoIPCoreClient object with the specified variables
     */
    public PCoIPCoreClient getPCoIPCoreClient(Map<EnvironmentVariables, Object> environmentVariables) {
        // The argument only matters on the first call; later calls return the existing client and
        // ignore their environment variables. The check is unsynchronized, so two threads calling
        // first at the same moment could each construct a client.
        if (mCoreClient == null) {
            mCoreClient = new PCoIPCoreClient(true, environmentVariables);
        }
        return mCoreClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = (WorkspacesApplication) getApplicationContext();
        // Set first so that any HttpsURLConnection opened afterwards, including during the setup
        // below, uses this factory by default.
        HttpsURLConnection.setDefaultSSLSocketFactory(new StrictTlsSocketFactory());
        AndroidMetricsFactoryImpl.setDeviceType(this, ANDROID_STATIC_DEVICE_TYPE);
        AndroidMetricsFactoryImpl.setDeviceId(this, ANDROID_STATIC_DEVICE_TYPE);

        // Both paths must be set before setupLoggingAndMetrics, which reads logFilePath for
        // Forester and the log4j file appender.
        logFileDirectory = this.getLogFileDirectory();
        logFilePath = logFileDirectory + File.separator + "workspaces.log";

        setupLoggingAndMetrics();
        Log.d(TAG, String.format("login_uuid = %s", CommonUtils.getInstance().getLoginUuid(getApplicationContext())));
    }


    private void setupLoggingAndMetrics() {
        try {
            LogConfigurator logConfigurator = new LogConfigurator();
            Log.d(TAG, String.format("Setting up logging in file name: %s", logFilePath));

            // Forester is given the same file that log4j writes to. This call also creates the
            // instance that the logging thread later reads through ForesterClient.getInstance().
            ForesterClient.createOrGetInstance(this).setLogPath(logFilePath);
            logConfigurator.setFilePattern("%d - %m%n");
            logConfigurator.setUseLogCatAppender(true);
            logConfigurator.setFileName(logFilePath);
            logConfigurator.setRootLevel(Level.DEBUG);
            // The root logger accepts DEBUG and above, but loggers under org.apache only pass
            // ERROR, which keeps library noise out of the file.
            logConfigurator.setLevel("org.apache", Level.ERROR);
            logConfigurator.configure();

			// Start a thread to extract the logcat logs and route to log file
            new Thread(new Runnable() {
                public void run() {
                    BufferedReader br = null;
                    Logger logger = Logger.getLogger(WorkspacesApplication.class);
					// Clear log buffer.
                    try {
                        // Clearing first keeps older logcat entries from being copied into the
                        // file; if the command fails, the thread carries on and those entries may
                        // appear.
                        Runtime.getRuntime().exec("logcat -c");
                    } catch (IOException ignore) {

                    }
                    try {
                        // In this filter the listed tags pass at debug level and above, and *:E
                        // limits every other tag to errors.
                        Process process = Runtime.getRuntime().exec("logcat Skylight:D AuthWebViewClient:D ForesterClient:D tera_event:D AuthManager:D WorkspacesNetworkManager:D CobrandingConfigResource:D CobrandingAssetsManager:D CobrandingFileUtil:D insessionMetrics:D ConnectionHealthCheck:D connectionHealthCheck:D *:E");
                        br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
						//Read a line from the buffered reader and write to logfile
                        while ((line = br.readLine()) != null) {
                            // Each line is prefixed with the current request id, so file entries
                            // can be matched to a request.
                            logger.info(String.format("%s - %s", ForesterClient.getInstance().getClientMetrics().getRequestId(), line));
                        }
                    } catch (Exception e) {
                        logger.error("Error in logging thread", e);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception e) {
                                logger.error("Error in logging thread", e);
                            }
                        }
                    }
                }
            }, "LoggingThread").start();

        } catch (Exception e) {
            // Setup failures are only reported to logcat; the app keeps running without file
            // logging or the copying thread.
            Log.e(TAG, String.format("Error setting up log4j: %s", e));        }
    }

    @Override
    public void onTerminate() {
        AndroidMetricsFactoryImpl.shutdown();
        // No client exists when no session was ever started.
        if (mCoreClient != null) {
            mCoreClient.exit();
        }
        //Clear the log buffer
        try {
            // Cleared so the next launch does not copy this run's entries; failure is ignored.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException ignore) {
        }
    }

    /**
     * Uses the internal files directory unless external storage is mounted, its root path does not
     * contain "emulated", and it is writable. For example, a root of "/storage/emulated/0" fails
     * the second test, so logs stay in the files directory.
     */
    public String getLogFileDirectory() {
        String logFileDir = this.getFilesDir().toString();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Boolean internalStorageCheck = Environment.getExternalStorageDirectory().toString().indexOf("emulated") == -1;
            if ( internalStorageCheck && Environment.getExternalStorageDirectory().canWrite()) {
                logFileDir = Environment.getExternalStorageDirectory().toString();
            }
        }
        return logFileDir;
    }


    /**
     * Copies the given text to the system clipboard.
     */

    public boolean copyToClipboard(String receivedData) {
        // Stays false if any step below throws, so the caller can tell whether the clip was set.
        boolean isSuccess = false;
        try {
            // The engine may call back on a thread that already has a looper.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The label only describes the clip; the text passes unchanged.
            ClipData clip = ClipData.newPlainText("plain-text", receivedData);
            clipboard.setPrimaryClip(clip);
            isSuccess = true;

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when trying to copy data to clipboard", e);
        }
        return isSuccess;
    }

    @Override
    @JNICallback
    public void onClipboardReceivedData(ClipboardData data) {
        Log.d(TAG, "onClipboardReceivedData");
        String receivedData = new String();
        // Null data or any non-plain-text type fails this check and is only logged.
        if (data instanceof ClipboardDataPlainText) {
            receivedData = ((ClipboardDataPlainText) data).data;
            // The boolean result is not checked here; a failed copy shows up only in the error
            // log.
            copyToClipboard(receivedData);
        } else {
            Log.d(TAG, "receivedData is not plain text");
        }
    }

    @Override
    @JNICallback
    public void onClipboardClear() {
        Log.d(TAG, "onClipboardClear");
    }

    @Override
    @JNICallback
    public void onKeyboardStatusChange(KeyboardStatus keyboardStatus,int visibleX,int visibleY, boolean autoSubmit) {

    }
}
