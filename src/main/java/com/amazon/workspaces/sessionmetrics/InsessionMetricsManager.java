package com.amazon.workspaces.sessionmetrics;

import android.os.AsyncTask;
import android.util.Log;

import com.drarovex.pcoip.core.client.PCoIPCoreClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class InsessionMetricsManager {
    private static InsessionMetricsManager instance = null;

    // The tag for getting metrics values
    private static String TAG = "insessionMetrics";
    // The handler for in-session SSIG metrics
    public static AsyncTask inSessionSsigMetricsHandlerTask = null;
    // The handler for in-session Streaming metrics
    public static AsyncTask inSessionStreamingMetricsHandlerTask = null;
    // The handler for in-session RTT metrics
    public static Future inSessionRttCheckTask = null;

    public static ExecutorService inSessionRttCheckExecutor = null;

    public static InsessionMetricsManager getInstance() {
        if(instance == null) {
            instance = new InsessionMetricsManager();
        }
        return instance;
    }

    /***
     * Starts the ssig check task, which chains into the streaming and rtt checks
     * @param coreClient
     */
    public void startInsessionMetricsCheckThreads(PCoIPCoreClient coreClient) {
        Log.d(TAG, "start the insession metrics check thread");
        // Only the ssig task starts here. The streaming and rtt handles are filled in later by the
        // chain and may still be null when stop runs.
        inSessionSsigMetricsHandlerTask = new SsigMetricsHandlerAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coreClient);
    }

    /***
     * Stop all in-session check threads (ssig, streaming, and rtt)
     */
    public void stopAllInsessionMetricsCheckThreads() {
        Log.d(TAG, "stop the insession metrics check thread");
        // The null checks cover a stop before start, or before the chain reaches a later stage.
        if(inSessionSsigMetricsHandlerTask != null) {
            // If this task is cancelled before it returns, onPostExecute is not called, so the
            // streaming stage never starts.
            inSessionSsigMetricsHandlerTask.cancel(true);
        }
        if(inSessionStreamingMetricsHandlerTask != null) {
            inSessionStreamingMetricsHandlerTask.cancel(true);
        }
        if(inSessionRttCheckTask != null) {
            inSessionRttCheckTask.cancel(true);
        }
        if(inSessionRttCheckExecutor != null) {
            inSessionRttCheckExecutor.shutdownNow();
        }
    }
}
