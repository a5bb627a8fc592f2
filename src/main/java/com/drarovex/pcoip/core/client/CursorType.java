/*
 * Converts the integer cursor format codes 0 and 1 into constants and prints them as, for example,
 * BMP_COLOR(1). Any other code throws IllegalArgumentException.
 */
package com.drarovex.pcoip.core.client;

public enum CursorType {
    /**
     * Cursor uses 1-bit alpha mask.
     */
    BMP_ALPHA(0),
    /**
     * Cursor is RGBA.
     */
    BMP_COLOR(1);

    private final int type;

    private CursorType(final int type) {
        this.type = type;
    }

    public static CursorType getValue(final int type) {
        switch (type) {
            case 0:
                return BMP_ALPHA;
            case 1:
                return BMP_COLOR;
            default:
                throw new IllegalArgumentException("Unsupported cursor type: " + type);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "(" + type + ")";
    }
}
