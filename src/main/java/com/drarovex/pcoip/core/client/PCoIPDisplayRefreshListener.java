package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer when a rectangle of a display buffer has been updated.
 */
public interface PCoIPDisplayRefreshListener {
    void onDisplayRefresh(int displayId, int x, int y, int width, int height, Object userData);
}
