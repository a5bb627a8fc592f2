package com.drarovex.pcoip.core.client;

/**
 * Called by the native layer when the remote caps lock state changes.
 */
public interface PCoIPKeyboardStateListener {
    void onCapsLockStateChanged(boolean capsLockOn, Object userData);
}
