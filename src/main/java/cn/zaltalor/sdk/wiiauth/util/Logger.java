/*
 * Writes any object, null included, to the debug log under one fixed tag.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "zaltalor";

    public static void log(Object obj) {
        Log.d(TAG, String.valueOf(obj));
    }
}
