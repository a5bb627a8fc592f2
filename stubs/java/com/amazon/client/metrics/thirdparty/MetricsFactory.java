// Stand-in for the metrics library's factory interface.
package com.amazon.client.metrics.thirdparty;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event, Priority priority);
}
