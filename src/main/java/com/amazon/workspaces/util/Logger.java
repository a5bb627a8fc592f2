/*
 * Thin wrappers over android.util.Log that write a message and return it unchanged, so a call can
 * sit inside an expression such as an exception message. Variants without a tag use APP_TAG. The
 * ReleaseLog flag only matters when LOGGING_ENABLED is false; with the flag set to true, as here,
 * every call logs.
 */
package com.amazon.workspaces.util;

import android.util.Log;

public class Logger {
    /**
     * When false, only calls that pass ReleaseLog true still write to the log.
     */
    public static final boolean LOGGING_ENABLED = true;
    public static final boolean METHOD_TRACING_ENABLED = false;
    private static final String APP_TAG = "com.amazon.gesturetest";

    public static String Logd(String msg) {
        if (LOGGING_ENABLED) {
            Log.d(APP_TAG, msg);
        }
        return msg;
    }

    /**
     * Debug level has no ReleaseLog parameter, so both Logd variants stop logging entirely when
     * LOGGING_ENABLED is false.
     */
    public static String Logd(String tag, String msg) {
        if (LOGGING_ENABLED) {
            Log.d(tag, msg);
        }
        return msg;
    }

    public static String Logi(String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.i(APP_TAG, msg);
        } else if (ReleaseLog) {
            Log.i(APP_TAG, msg);
        }
        return msg;
    }

    public static String Logi(String tag, String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.i(tag, msg);
        } else if (ReleaseLog) {
            Log.i(tag, msg);
        }
        return msg;
    }

    public static String Loge(String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.e(APP_TAG, msg);
        } else if (ReleaseLog) {
            Log.e(APP_TAG, msg);
        }
        return msg;
    }

    public static String Loge(String tag, String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.e(tag, msg);
        } else if (ReleaseLog) {
            Log.e(tag, msg);
        }
        return msg;
    }

    public static String Logw(String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.w(APP_TAG, msg);
        } else if (ReleaseLog) {
            Log.w(APP_TAG, msg);
        }
        return msg;
    }

    public static String Logw(String tag, String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.w(tag, msg);
        } else if (ReleaseLog) {
            Log.w(tag, msg);
        }
        return msg;
    }

    public static String Logv(String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.v(APP_TAG, msg);
        } else if (ReleaseLog) {
            Log.v(APP_TAG, msg);
        }
        return msg;
    }

    public static String Logv(String tag, String msg, boolean ReleaseLog) {
        if (LOGGING_ENABLED) {
            Log.v(tag, msg);
        } else if (ReleaseLog) {
            Log.v(tag, msg);
        }
        return msg;
    }
}
