package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer when the remote cursor moves, changes shape or is shown or hidden.
 */
public interface PCoIPCursorUpdateListener {
    void onCursorLocationChanged(int x, int y, Object userData);

    void onCursorShapeChanged(CursorType type, int hotspotX, int hotspotY, int width, int height,
                              int andMaskDepth, int eorMaskDepth, byte[] bits, Object userData);

    void onCursorVisibilityChanged(boolean visible, Object userData);
}
