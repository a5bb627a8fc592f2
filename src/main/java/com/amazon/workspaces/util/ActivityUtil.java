/*
 * Puts a window into sticky immersive mode: the status and navigation bars are hidden and content
 * is laid out beneath them.
 */
package com.amazon.workspaces.util;

import android.view.View;
import android.view.Window;

public class ActivityUtil {
    public static void setImmersiveMode(Window window) {
        // Sticky bars reappear briefly on a swipe, then hide again by themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                          | View.SYSTEM_UI_FLAG_FULLSCREEN
                          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
