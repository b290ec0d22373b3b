/*
 * Lets callers Base64-encode and decode without passing platform flags each time.
 */
package com.g4b.shiminrenzheng.util;

/**
 * Standard Base64 over android.util.Base64: encode gives one line without breaks, decode also
 * accepts line breaks.
 */
public class Base64 {

    public Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * The platform decoder throws IllegalArgumentException on bad padding or characters.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
