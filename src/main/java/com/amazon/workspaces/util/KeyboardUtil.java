package com.amazon.workspaces.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    private static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    private static final String RESOURCE_TYPE_DIMEN = "dimen";
    private static final String NAVIGATION_BAR_PACKAGE = "android";
    /**
     * Only this class and its callers set the flag. Nothing reads it back from the input method,
     * so it reflects toggles, not what is on screen.
     */
    private static boolean sKeyboardOpen = false;

    private KeyboardUtil() {}

    public static boolean isKeyboardOpen() {
        return sKeyboardOpen;
    }

    public static void setKeyboardOpen(boolean keyboardOpen) {
        KeyboardUtil.sKeyboardOpen = keyboardOpen;
    }

    /**
     * Get keyboard height based on window size available
     */
    public static int getKeyboardHeight(Activity activity, View rootView, boolean isInMultiWindowMode) {
        int heightDifference = 0;
        Rect rect = new Rect();
        // The visible frame excludes the area covered by the keyboard, so rect.bottom is where the
        // keyboard starts.
        rootView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = rootView.getRootView().getHeight();
        if(isInMultiWindowMode) {
            // On multi-window mode, the rootView's height is that of the device and does not
            // take into account the keyboard's height (when the device's screen is split,
            // the parent-most view is of the device's height - as such this is a way to
            // determine the keyboard's height).
            // Rect's rect variable discounts the keyboard AND the activity having access
            // to the window's height which lets us derive only the navigation bar's height
            // and the keyboard's height.
            final Resources resources = activity.getResources();
            final int resourceId =
                    activity.getResources().getIdentifier(NAVIGATION_BAR_HEIGHT,
                            RESOURCE_TYPE_DIMEN, NAVIGATION_BAR_PACKAGE);
            int navigationBarHeight = 0;
            // getIdentifier returns 0 when the resource does not exist, and the navigation bar
            // then counts as 0 height.
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
            // For example, root height 2000, navigation bar 120 and rect.bottom 1200 give a
            // keyboard height of 680.
            heightDifference = screenHeight - navigationBarHeight
                    - (rect.bottom);
        } else if(!isInMultiWindowMode) {
            // Conversely, if in full-screen mode, accessing the screen height
            // using rootView will return the same value as rect (which discounts the
            // keyboard) - we can then subtract the two to tease out the keyboard's height.
            heightDifference = (screenHeight - (rect.bottom));
        }
        return heightDifference;
    }

    /**
     * Toggle keyboard ON/OFF
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(
                activity.getWindow().getDecorView().getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
        // Flips the flag whatever the toggle actually did.
        KeyboardUtil.setKeyboardOpen(!isKeyboardOpen());
    }
}
