/*
 * Reports whether the device runs Android Honeycomb, or Ice Cream Sandwich, or any later release.
 */
package com.amazon.workspaces.util;

import android.os.Build;

public class DeviceUtil {

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    public static boolean isICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
