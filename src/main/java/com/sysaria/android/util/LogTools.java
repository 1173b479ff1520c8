/*
 * Sends debug and error messages to Android's Log under the given tag.
 */
package com.sysaria.android.util;

import android.util.Log;

public class LogTools {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
