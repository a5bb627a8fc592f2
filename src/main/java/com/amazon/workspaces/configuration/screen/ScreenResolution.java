/*
 * Mutable pair of horizontal and vertical sizes; depending on how it was built, the values are dp,
 * raw pixels, or a fixed preset.
 */
package com.amazon.workspaces.configuration.screen;

public class ScreenResolution {
    private int dpX;
    private int dpY;

    public ScreenResolution(int dpX, int dpY) {
        this.dpX = dpX;
        this.dpY = dpY;
    }

    public int getDpX() {
        return dpX;
    }

    public void setDpX(int dpX) {
        this.dpX = dpX;
    }

    public int getDpY() {
        return dpY;
    }

    public void setDpY(int dpY) {
        this.dpY = dpY;
    }
}
