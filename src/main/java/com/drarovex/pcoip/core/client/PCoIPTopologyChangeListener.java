package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer with the display topology the host has accepted.
 */
public interface PCoIPTopologyChangeListener {
    void onTopologyChanged(PCoIPClientApiDisplayTopology[] topologies, Object userData);
}
