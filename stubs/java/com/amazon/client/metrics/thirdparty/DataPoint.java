// Stand-in for the metrics library's data point: a name, a value, a sample size and a kind.
package com.amazon.client.metrics.thirdparty;

public class DataPoint {
    private final String name;
    private final String value;
    private final int sampleSize;
    private final DataPointType type;

    public DataPoint(String name, String value, int sampleSize, DataPointType type) {
        this.name = name;
        this.value = value;
        this.sampleSize = sampleSize;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + "=" + value + ";" + type + ";" + sampleSize;
    }
}
