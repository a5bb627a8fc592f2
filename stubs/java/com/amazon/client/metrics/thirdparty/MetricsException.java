// Stand-in for the metrics library's checked exception, thrown when a data point can't be added.
package com.amazon.client.metrics.thirdparty;

public class MetricsException extends Exception {
    public MetricsException(String message) {
        super(message);
    }
}
