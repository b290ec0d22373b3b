/*
 * RSA-encrypts a UTF-8 string with a Base64 X.509 public key and returns one-line Base64
 * ciphertext. Any key or cipher failure is thrown to the caller.
 */
package com.g4b.unifysdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密：公钥为 Base64 的 X.509 格式，结果为 Base64 密文
 */
public class CryptionUtil {

    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding limits the input to the key size minus 11 bytes, for example 245 bytes
        // for a 2048-bit key. Longer input makes doFinal throw.
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
