/*
 * Samples the session's round-trip time from the core client on a fixed schedule and passes each
 * usable reading to the metrics client's RTT aggregation. The constructor creates a scheduled pool
 * of THREAD_NUMBER threads. startRttCheckTask wraps the sampling in a Runnable and schedules it,
 * then stores both the pool and the returned Future in static fields of InsessionMetricsManager so
 * that stopAllInsessionMetricsCheckThreads can cancel them. Each call overwrites those fields.
 */
package com.amazon.workspaces.sessionmetrics;

import android.util.Log;

import com.amazon.workspaces.forester.ForesterClient;
import com.drarovex.pcoip.core.client.PCoIPCoreClient;
import com.drarovex.pcoip.core.client.SessionStatDataType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/***
 * Periodic rtt check, started after the streaming metrics are found
 */
public class RttMetricsHandlerThread {

    private ScheduledExecutorService mRttScheduledExecutorService;
    private final static long INITIAL_RTT_CHECK_WAITING_TIME_MS = 1000;
    private final static long RTT_CHECK_FREQUENCY_MS = 30 * 1000; // 30 seconds
    private static int THREAD_NUMBER = 10;
    /**
     * A reading equal to this value is dropped, as are readings of zero or below.
     */
    private final static long INVALID_RTT_VALUE = 9999999;

    // The tag for getting metrics values
    private static String TAG = "insessionMetrics";

    public RttMetricsHandlerThread() {
        mRttScheduledExecutorService = Executors.newScheduledThreadPool(THREAD_NUMBER);
    }

    public void startRttCheckTask(final PCoIPCoreClient coreClient) {
        // Only this Thread's run() is used; the executor calls it on its own pool threads and the
        // Thread itself is never started.
        Thread insessionRttCheckThread = new Thread(new Runnable(){
            @Override public void run() {
                try {
                    if(coreClient != null) {
                        int rtt = coreClient.sessionStatsGet(SessionStatDataType.RTT_MS);
                        Log.d(TAG, String.format("Android RTT so far %d", rtt));
                        // Filter out unsuccessful readings
                        if(rtt > 0 && rtt != INVALID_RTT_VALUE) {
                            ForesterClient.getInstance().aggregateCurrRtt(rtt);
                        }
                    } else {
                        Log.e(TAG, "coreClient is null for rtt thread");
                    }
                } catch (Exception e) {
                    // This catch is needed because with scheduleAtFixedRate an exception thrown
                    // out of run would suppress every later run.
                    Log.e(TAG, "Exception occurred during the connection health check thread", e);
                }
            }
        });
        // The Future and the executor are stored so stopAllInsessionMetricsCheckThreads can cancel
        // the schedule and end the pool's threads.
        InsessionMetricsManager.inSessionRttCheckExecutor = mRttScheduledExecutorService;
        // The first sample comes after 1000 ms and then one every 30000 ms, for example at 1 s, 31
        // s and 61 s, until it is cancelled.
        InsessionMetricsManager.inSessionRttCheckTask =
                mRttScheduledExecutorService.scheduleAtFixedRate(
                        insessionRttCheckThread,
                        INITIAL_RTT_CHECK_WAITING_TIME_MS,
                        RTT_CHECK_FREQUENCY_MS,
                        TimeUnit.MILLISECONDS);
    }
}
