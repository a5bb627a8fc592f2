package com.amazon.workspaces.util;

import android.view.MotionEvent;

/**
 * Logging helpers for input debugging.
 */
public class LogUtil {
    private static final String TAG = "MotionEvent";

    /**
     * Logs a motion event with the spread between its pointers.
     */
    public static void logMotionEvent(MotionEvent motionEvent, float pointerSpread) {
        Logger.Logd(TAG, String.format("%s spread=%.1f", motionEvent, pointerSpread));
    }
}
