/*
 * Waits in the background for the session establishment time to appear in the core client's stats,
 * then reports it and starts the next stage. doInBackground polls that stat about once a second
 * for up to TIMEOUT_MS. A positive value is recorded as the operation's latency and returned
 * together with the client. A null client, an interrupt or the timeout returns a failed response
 * instead. On the main thread, onPostExecute either records the failure or starts the streaming
 * operation. In the success case it launches StreamingMetricsHandlerAsyncTask with the same client
 * and stores that task in InsessionMetricsManager.
 */
package com.amazon.workspaces.sessionmetrics;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.forester.MetricsType;
import com.amazon.workspaces.forester.Operation;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.core.client.SessionStatDataType;

public class SsigMetricsHandlerAsyncTask extends AsyncTask<PCoIPCoreClient, Void, InsessionMetricsHandlerResponse> {
    /**
     * Pause between polls in milliseconds; with the 20000 ms timeout this gives about 20 checks.
     */
    private static final int wait = 1000;
    // The tag for in-session metrics aggregation
    private static final String TAG = "insessionMetrics";
    private static long TIMEOUT_MS = 20000;

    @Override
    protected InsessionMetricsHandlerResponse doInBackground(PCoIPCoreClient... params) {
        // Elapsed wall-clock time drives the loop, so time spent inside sessionStatsGet also
        // counts toward the timeout.
        long startTime = System.currentTimeMillis();

        // this task will try to check if ssig has finished for a period of 20 seconds
        while(System.currentTimeMillis() - startTime < TIMEOUT_MS) {
            PCoIPCoreClient coreClient = params[0];
            if(coreClient == null) {
                Log.e(TAG, "pcoip client is null");
                // The ssig has failed
                return new InsessionMetricsHandlerResponse(null, false);
            }
            int ssigLatencyMs = coreClient.sessionStatsGet(SessionStatDataType.SESSION_ESTABLISHMENT_MS);
            // A value of zero or below is treated as not yet available, and polling continues.
            if(ssigLatencyMs > 0) {
                Log.d (TAG, String.format("Android ssig latency so far: %d", ssigLatencyMs));
                // The ssig has succeeded
                ForesterClient.getInstance().finishOperationWithSuccessAndLatency(true, ssigLatencyMs);
                return new InsessionMetricsHandlerResponse(coreClient, true);
            }
            try {
                // An interrupt, for example from cancel(true), ends the polling.
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Log.e(TAG, "Exception occurred when sleeping within the ssig thread", e);
                return new InsessionMetricsHandlerResponse(null, false);
            }
        }

        // The ssig has timed out
        return new InsessionMetricsHandlerResponse(null, false);
    }

    @Override
    protected void onPostExecute(InsessionMetricsHandlerResponse result) {
        // This runs only if the task was not cancelled; a failed response closes the current
        // operation with FAILURE.
        if(!result.isSuccessful()) {
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
        } else {
            ForesterClient.getInstance().startOperation(Operation.STREAMING);
            // ssig done, kick off the streaming task
            InsessionMetricsManager.inSessionStreamingMetricsHandlerTask = new StreamingMetricsHandlerAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.getCoreClient());
        }
    }
}
