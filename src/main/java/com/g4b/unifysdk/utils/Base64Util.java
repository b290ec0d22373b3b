/*
 * Encodes bytes as Base64 on a single line, because NO_WRAP leaves out line breaks.
 */
package com.g4b.unifysdk.utils;

import android.util.Base64;

/**
 * Base64 编码（不换行），用于上传人像图片
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
