/*
 * Maps each way of capturing key input to the name of its key-event callback in toString; NONE,
 * and any constant without its own case, prints as "None".
 */
package com.amazon.workspaces.enums;

/**
 * This enum defines keyboard input capturing types.
 */
public enum KeyboardInputModeType {

    ON_KEY_DOWN,
    ON_KEY_UP,
    /**
     * toString prints "onKeyMultiple" here, so the printed text and name() differ for this
     * constant.
     */
    ON_KEY_MULITIPLE,
    NONE;

    @Override
    public String toString() {
        String name;
        switch (this) {
            case ON_KEY_DOWN:
                name = "onKeyDown";
                break;
            case ON_KEY_UP:
                name = "onKeyUp";
                break;
            case ON_KEY_MULITIPLE:
                name = "onKeyMultiple";
                break;
            case NONE:
            default:
                name = "None";
                break;
        }
        return name;
    }
}
