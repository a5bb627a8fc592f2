// Stand-in for the metrics library's record priority (the library is not served by any registry).
package com.amazon.client.metrics.thirdparty;

public enum Priority {
    HIGH
}
