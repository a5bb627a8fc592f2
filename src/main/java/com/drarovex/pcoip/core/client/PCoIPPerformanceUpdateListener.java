package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer with the session's current performance figures.
 */
public interface PCoIPPerformanceUpdateListener {
    void onPerformanceUpdate(PCoIPPerformanceStateData data, Object userData);
}
