/*
 * Represents a display's clockwise rotation in whole degrees and converts between the constant and
 * its degree value. getValue accepts exactly 0, 90, 180 or 270, so 360 or -90 throws
 * IllegalArgumentException instead of being normalized.
 */
package com.drarovex.pcoip.core.client;

/**
 * Display rotation definition.
 */
public enum DisplayRotation {
    /**
     * Nonrotated.
     */
    DISPLAY_ROT_0(0),

    /**
     * Rotated 90 degrees clockwise.
     */
    DISPLAY_ROT_90(90),

    /**
     * Rotated 180 degrees.
     */
    DISPLAY_ROT_180(180),

    /**
     * Rotated 270 degrees clockwise.
     */
    DISPLAY_ROT_270(270)
    ;

    private final int degrees;

    private DisplayRotation(final int degrees) {
        this.degrees = degrees;
    }

    public static DisplayRotation getValue(final int degrees) {
        switch (degrees) {
            case 0:
                return DISPLAY_ROT_0;
            case 90:
                return DISPLAY_ROT_90;
            case 180:
                return DISPLAY_ROT_180;
            case 270:
                return DISPLAY_ROT_270;
            default:
                throw new IllegalArgumentException("Unsupported rotation degree: " + degrees);
        }
    }

    @Override
    public String toString() {
        // Renders, for example, DISPLAY_ROT_90 (90°), with the degree sign written as a Unicode
        // escape.
        return super.toString() + " (" + toDegrees() + "\u00b0)";
    }

    public int toDegrees() {
        return degrees;
    }

}
