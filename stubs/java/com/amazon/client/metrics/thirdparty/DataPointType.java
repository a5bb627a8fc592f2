// Stand-in for the metrics library's data point kinds: discrete value, timer, counter.
package com.amazon.client.metrics.thirdparty;

public enum DataPointType {
    DV, TI, CT
}
