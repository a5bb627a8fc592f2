package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer when the session's connection state changes.
 */
public interface PCoIPConnectionListener {
    void onConnection(ConnectionState state, DisconnectCause cause, Object userData);
}
