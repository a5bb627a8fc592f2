// Stand-in for the metrics library's event: data points and named timers under a program and a
// source. Safe to use from several threads, as the library's concurrent events are.
package com.amazon.client.metrics.thirdparty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetricEvent {
    private final String program;
    private final String source;
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();
    private final Map<String, Long> timers = new HashMap<String, Long>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public String getProgram() {
        return program;
    }

    public String getSource() {
        return source;
    }

    public synchronized void addDataPoint(DataPoint dataPoint) throws MetricsException {
        if (dataPoint == null || dataPoint.getName() == null || dataPoint.getName().isEmpty()) {
            throw new MetricsException("A data point needs a name");
        }
        dataPoints.add(dataPoint);
    }

    /** Removes the discrete values with this name. */
    public synchronized void removeString(String name) {
        Iterator<DataPoint> iterator = dataPoints.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(name)) {
                iterator.remove();
            }
        }
    }

    public synchronized void startTimer(String name) {
        timers.put(name, System.nanoTime());
    }

    /** Adds the time since startTimer as a timer data point; does nothing for a timer not started. */
    public synchronized void stopTimer(String name) throws MetricsException {
        Long start = timers.remove(name);
        if (start != null) {
            addDataPoint(new DataPoint(name, String.valueOf((System.nanoTime() - start) / 1000000L), 1, DataPointType.TI));
        }
    }

    public synchronized void removeTimer(String name) {
        timers.remove(name);
    }

    public synchronized List<DataPoint> getAsDataPoints() {
        return new ArrayList<DataPoint>(dataPoints);
    }
}
