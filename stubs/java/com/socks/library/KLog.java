/*
 * Unlike KLog, lines carry no caller location header.
 */
package com.socks.library;

import android.text.TextUtils;
import android.util.Log;

/** Stand-in for KLog: writes to android.util.Log, under the tag "KLog" unless one is given. */
public final class KLog {

    private static final String TAG = "KLog";
    private static boolean show = true;

    public static void init(boolean isShowLog) {
        show = isShowLog;
    }

    public static void i(Object msg) {
        if (show) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object... objects) {
        if (show) Log.i(tag, TextUtils.join(" ", objects));
    }

    public static void w(Object msg) {
        if (show) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (show) Log.e(TAG, String.valueOf(msg));
    }
}
