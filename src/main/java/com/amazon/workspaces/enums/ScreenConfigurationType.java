package com.amazon.workspaces.enums;

/**
 * This enum defines screen configuration types that require user input.
 */
public enum ScreenConfigurationType {
    SCREEN_RESOLUTION,
    SCROLL_DIRECTION,
    /**
     * Unlike the other constants, NONE names no configuration that needs user input.
     */
    NONE
}
