/*
 * Groups shared token constants: key strings for the ADP token, private key and option flags, plus
 * a default access-token lifetime.
 */
package com.amazon.identity.auth.device.token;

public final class InternalTokenConstants {
    public static final String KEY_ADP_TOKEN = "com.amazon.dcp.sso.token.device.adptoken";
    public static final String KEY_PRIVATE_KEY = "com.amazon.dcp.sso.token.device.privatekey";

    /**
     * Counted in minutes, so 15 equals 900 seconds if converted.
     */
    public static final long DEFAULT_ACCESS_TOKEN_TTL_MINS = 15;
    public static final String KEY_IGNORE_REFRESH = "com.amazon.identity.auth.device.internal.cookiekeys.options.ignorefresh";
    public static final String KEY_OPTIONS_IGNORE_PLATFORM_AGNOSTIC_RESTRICTIONS = "ignore.platform.restrictions";

    /**
     * Private constructor blocks instantiation.
     */
    private InternalTokenConstants() {}
}
