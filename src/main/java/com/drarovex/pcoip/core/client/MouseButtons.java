/*
 * Tracks the pressed state of the left, middle and right mouse buttons and packs it into the
 * bitmask used by the core client's absolute mouse call. Setters return the same object so calls
 * can be chained, and getValue sets one bit per pressed button.
 */
package com.drarovex.pcoip.core.client;

/**
 * Mouse button definition.
 */
public class MouseButtons {

    /**
     * The left mouse button is currently pressed
     */
    public static final int LEFT_BUTTON_MASK   = 0x00000001;

    /**
     * The middle mouse button is currently pressed
     */
    public static final int MIDDLE_BUTTON_MASK = 0x00000002;

    /**
     * The right mouse button is currently pressed
     */
    public static final int RIGHT_BUTTON_MASK  = 0x00000004;

    private boolean leftPressed;
    private boolean middlePressed;
    private boolean rightPressed;

    public int getValue() {
        return getValue(leftPressed, middlePressed, rightPressed);
    }

    /**
     * The bits are independent, so left and right pressed gives 0x1 | 0x4 = 5 and no buttons gives
     * 0. The static form builds a mask without an instance.
     */
    public static int getValue(final boolean left, final boolean middle, final boolean right) {
        int value = 0;
        value |= (left? LEFT_BUTTON_MASK : 0);
        value |= (middle? MIDDLE_BUTTON_MASK : 0);
        value |= (right? RIGHT_BUTTON_MASK : 0);
        return value;
    }

    public boolean isLeftButtonPressed() {
        return leftPressed;
    }

    public boolean isMiddleButtonPressed() {
        return middlePressed;
    }

    public boolean isRightButtonPressed() {
        return rightPressed;
    }

    public MouseButtons setLeftButtonPressed(boolean left) {
        this.leftPressed = left;
        return this;
    }

    public MouseButtons setMiddleButtonPressed(boolean middle) {
        this.middlePressed = middle;
        return this;
    }

    public MouseButtons setRightButtonPressed(boolean right) {
        this.rightPressed = right;
        return this;
    }
}
