package com.amazon.workspaces.keyboards;

/**
 * Keyboard type is soft or external.
 */
public enum KeyboardType {
    /**
     * SOFT is the on-screen keyboard, and EXTERNAL is a separately attached one.
     */
    SOFT, EXTERNAL
}
