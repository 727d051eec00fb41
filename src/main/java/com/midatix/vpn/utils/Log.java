/*
 * Three wrappers that pass tag and message unchanged to the matching android.util.Log level; there
 * is no warning or verbose level and no Throwable overload.
 */
package com.midatix.vpn.utils;

import com.midatix.vpn.BuildConfig;

/**
 * Logging over android.util.Log, quiet unless BuildConfig.DEBUG.
 */
public class Log {
    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.e(tag, msg);
    }
}
