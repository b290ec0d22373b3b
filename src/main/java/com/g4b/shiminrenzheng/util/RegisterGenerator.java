/*
 * Signs a user's registration fields with RSA and returns the signature as hex text. passwordValue
 * decodes a Base64 PKCS#8 private key and joins the fields in a fixed order. It then hands the
 * bytes to sign, which uses SHA1withRSA from the Bouncy Castle provider. passwordValue must
 * register that provider before sign asks for it by the name "BC".
 */
package com.g4b.shiminrenzheng.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class RegisterGenerator {

    /**
     *
     * @param realName
     *            开户名称
     * @param hdzh
     *            虚拟账户
     * @param idcardNu
     *            证件号码
     * @param mobile
     *            交易手机号
     * @param timstamp
     *            时间戳
     */
    public static String passwordValue(String realName,
                                       String hdzh, String idcardNu, String mobile, String timstamp)
            throws Exception {
        String key = "YOUR_BASE64_PKCS8_PRIVATE_KEY";

        // Without this the "BC" lookup in sign throws NoSuchProviderException.
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // repeat calls are harmless.
        Security.addProvider(new BouncyCastleProvider());

        byte[] keyBytes = org.bouncycastle.util.encoders.Base64.decode(key);

        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PrivateKey privtKey = kf.generatePrivate(pkcs8KeySpec);
        // The order is ID number, name, account, mobile, timestamp. A null or empty account or
        // mobile adds nothing, so "A1", "B", null, "C", "9" gives "A1BC9". A null ID number, name
        // or timestamp is appended as the text "null".
        String str = idcardNu + realName +
                (hdzh == null || hdzh.equals("")?   "" : hdzh)
                + (mobile == null || mobile.equals("")? "" : mobile)
                + timstamp;
        // getBytes uses the platform default charset, so the verifier must encode the same string
        // the same way.
        byte[] sign = sign(str.getBytes(), privtKey);
        // Each signature byte becomes two lowercase hex characters, so a 256-byte signature gives
        // 512 characters.
        return Hex.toHexString(sign);
    }

    /**
     * 用私钥进行签名
     */
    public static byte[] sign(byte[] data, PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA","BC");
        signer.initSign(key);
        signer.update(data);
        return (signer.sign());
    }

}
