package com.amazon.workspaces.sessionmetrics;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.workspaces.forester.ForesterClient;
import com.amazon.workspaces.forester.MetricsType;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.core.client.SessionStatDataType;

/**
 * This is the second stage. It polls first-image time once ssig has succeeded; success starts the
 * periodic rtt check.
 */
public class StreamingMetricsHandlerAsyncTask
        extends AsyncTask<PCoIPCoreClient, Void, InsessionMetricsHandlerResponse> {
    private static final int wait = 1000;
    // The tag for in-session metrics aggregation
    private static final String TAG = "insessionMetrics";
    private static long TIMEOUT_MS = 20000;

    @Override
    protected InsessionMetricsHandlerResponse doInBackground(PCoIPCoreClient... params) {
        long startTime = System.currentTimeMillis();
        // this task will try to check if streaming has started for a period of 20 seconds
        while (System.currentTimeMillis() - startTime < TIMEOUT_MS) {

            // this task is only started after ssig has succeeded
            PCoIPCoreClient coreClient = params[0];
            if (coreClient == null) {
                Log.e(TAG, "pcoip client is null");
                return new InsessionMetricsHandlerResponse(null, false);
            }
            int streamingLatencyMs = coreClient.sessionStatsGet(SessionStatDataType.FIRST_IMAGE_DATA_MS);
            // A value of zero or below means no image has arrived yet.
            if (streamingLatencyMs > 0) {
                Log.d (TAG, String.format("Android streaming latency so far: %d", streamingLatencyMs));
                // The streaming has succeeded
                ForesterClient.getInstance().finishOperationWithSuccessAndLatency(true, streamingLatencyMs);
                return new InsessionMetricsHandlerResponse(coreClient, true);
            }
            try {
                // An interrupt, for example from cancel(true), ends the polling here as well.
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Log.e(TAG, "Exception occurred when sleeping within the ssig thread", e);
                return new InsessionMetricsHandlerResponse(null, false);
            }
        }

        // The streaming has timed out
        return new InsessionMetricsHandlerResponse(null, false);
    }

    @Override
    protected void onPostExecute(InsessionMetricsHandlerResponse result) {
        if (!result.isSuccessful()) {
            // After a timeout, no rtt check is scheduled for this session.
            ForesterClient.getInstance().finishOperationWithSuccess(MetricsType.FAILURE);
        } else {
            // Each success creates a new instance, and with it a separate thread pool.
            RttMetricsHandlerThread rttMetricsHandlerThread = new RttMetricsHandlerThread();
            rttMetricsHandlerThread.startRttCheckTask(result.getCoreClient());
        }
    }
}
