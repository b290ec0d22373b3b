/*
 * Computes an MD5 fingerprint of a raw resource by streaming it in 4 KB chunks, so the whole file
 * is never held in memory, and formats the digest as uppercase hex.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * raw 资源的 MD5, 大写十六进制; 读取失败返回 ""
     */
    public static String readRawToHex(Context context, int rawId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                md5.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // b & 0xff avoids sign extension, so every byte gives exactly two digits. For
                // example, byte -1 becomes FF, not FFFFFFFF, and the 16-byte digest becomes 32
                // characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } finally {
            // Runs in finally, so the stream is released on success and on both error paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
