// Stand-in for the metrics library's Android factory. It does the local part of a metrics
// recorder: each recorded event becomes one log line (device, program, source, data points).
// Nothing is uploaded.
package com.amazon.client.metrics.thirdparty;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    public static final String TAG = "MetricsFactory";

    private static AndroidMetricsFactoryImpl sInstance;
    private static String sDeviceType;
    private static String sDeviceId;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    public static void setDeviceType(Context context, String deviceType) {
        sDeviceType = deviceType;
    }

    public static void setDeviceId(Context context, String deviceId) {
        sDeviceId = deviceId;
    }

    /** Each event is written as it is recorded, so nothing is left to flush. */
    public static void shutdown() {
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
        Log.i(TAG, String.format("record priority=%s device=%s/%s program=%s source=%s datapoints=%s",
                priority, sDeviceType, sDeviceId, event.getProgram(), event.getSource(), event.getAsDataPoints()));
    }
}
