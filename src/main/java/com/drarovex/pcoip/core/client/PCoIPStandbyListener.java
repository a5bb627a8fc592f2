package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer when the session enters or leaves standby.
 */
public interface PCoIPStandbyListener {
    void onStandby(StandbyMode mode, Object userData);
}
