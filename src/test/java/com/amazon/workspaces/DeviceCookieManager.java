package com.amazon.workspaces;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's part: a device's cookie manager ignores an empty cookie line, which the app stores
 * whenever a reply sets no cookie; Robolectric's keeps it as a nameless cookie that then heads
 * every Cookie header. Registered in robolectric.properties.
 */
@Implements(CookieManager.class)
public class DeviceCookieManager {
    private static CookieManager sInstance;

    @Implementation
    protected static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new RoboCookieManager() {
                @Override
                public void setCookie(String url, String value) {
                    if (value != null && !value.trim().isEmpty()) {
                        super.setCookie(url, value);
                    }
                }
            };
        }
        return sInstance;
    }

    @Resetter
    public static synchronized void reset() {
        sInstance = null;
    }
}
