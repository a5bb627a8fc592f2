package com.amazon.workspaces.enums;

/**
 * This enum defines types of mouse input modes used to convert touch inputs to cursor inputs.
 */
public enum MouseMode {
    /**
     * There is no toString override, so these print as their constant names.
     */
    DIRECT,
    OFFSET
}
