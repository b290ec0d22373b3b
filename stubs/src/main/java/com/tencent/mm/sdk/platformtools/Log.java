// Stand-in for the WeChat SDK's log helper (com.tencent.mm.sdk.platformtools.Log): writes to
// android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {

    /** Logs format filled in with args; a null format is logged as "null". */
    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, String.format(String.valueOf(format), args));
    }
}
