/*
 * Debug logging under one tag; String.valueOf turns a null message into the text "null".
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "zaltalor";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
