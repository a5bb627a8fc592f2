/*
 * Wraps a standby bitmask in which bit 0 marks imaging paused and bit 1 marks audio paused.
 */
package com.drarovex.pcoip.core.client;

/**
 * Defines PCoIP standby modes.
 */
public class StandbyMode {

    private static final int STANDBY_IMAGE_MODULE = 1 << 0;
    private static final int STANDBY_HD_AUDIO = 1 << 1;

    private final int modeValue;

    public StandbyMode(final int modeValue) {
        this.modeValue = modeValue;
    }

    public boolean areAllModulesPaused() {
        // Requires both bits, so mode 3 is fully paused while mode 1 pauses only imaging.
        return isImagingPaused() && isAudioPaused();
    }

    public static StandbyMode getValue(int modeValue) {
        return new StandbyMode(modeValue);
    }

    @Override
    public String toString() {
        return "StandbyMode [modeValue=" + modeValue + "]";
    }

    public boolean areAllModulesResumed() {
        // Compares the whole mask, so any set bit, including bits not named here, counts as not
        // resumed.
        return this.modeValue == 0;
    }

    public boolean isAudioPaused() {
        return (this.modeValue & STANDBY_HD_AUDIO) > 0;
    }

    public boolean isImagingPaused() {
        return (this.modeValue & STANDBY_IMAGE_MODULE) > 0;
    }
}
