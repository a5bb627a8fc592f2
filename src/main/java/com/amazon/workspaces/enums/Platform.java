package com.amazon.workspaces.enums;

/**
 * This enum determines the device platform.
 */
public enum Platform {
    /**
     * There is no toString override, so these print as their constant names.
     */
    ANDROID,
    CHROMEBOOK,
    CHROMEBOOK_ARC
}
