package com.amazon.workspaces.util;

import android.content.Context;
import android.os.Build;

import com.amazon.workspaces.enums.Platform;

public class PlatformUtil {
    private static final String CHROMIUM = "chromium";
    private static final String FEATURE_ARC_DM = "org.chromium.arc.device_management";
    private static final String FEATURE_PC = "android.hardware.type.pc";

    /**
     * Method to determine which platform we're running on, CHROMEBOOK_ARC, CHROMEBOOK, ANDROID.
     */
    public static Platform getCurrentPlatform(Context context) {
        // CHROMEBOOK_ARC Chromebook running App in a limited ARC++ environment
        if (Build.BRAND.equals(CHROMIUM) && Build.MANUFACTURER.equals(CHROMIUM)) {
            // This check runs first. A device whose brand and manufacturer both equal "chromium"
            // is therefore CHROMEBOOK_ARC even if it also has the features below. The comparison
            // is case-sensitive.
            return Platform.CHROMEBOOK_ARC;

            // CHROMEBOOK Chromebook running the App in a full PC environment with desktops and
            // windows
        } else if (context.getPackageManager().hasSystemFeature(FEATURE_ARC_DM)
                || context.getPackageManager().hasSystemFeature(FEATURE_PC)) {
            // Either feature alone is enough.
            return Platform.CHROMEBOOK;

            // ANDROID Everything else
        } else {
            return Platform.ANDROID;
        }
    }
}
