// Stand-in for the Tencent Youtu sample's Base64 helper (com.youtu.sign): Base64 through Android.
package com.youtu.sign;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
