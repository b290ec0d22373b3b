/*
 * Holds generic sign and verify helpers on the Bouncy Castle provider, plus algorithm names for
 * callers to pass. The static initializer removes any provider already named "BC" and installs a
 * fresh one. Both methods ask for "BC" by name, so they always get this instance. signing returns
 * raw signature bytes, and verifySigning checks such bytes against the original content. It needs
 * the matching public key and the same algorithm name.
 */
package com.g4b.shiminrenzheng.util;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignUtils2 {

    /**
     * These values are meant for the algorithms argument. SM3WithSM2 needs SM2 elliptic-curve
     * keys, and the other three need RSA keys.
     */
    public static final String SIGN_ALGO_MD5WITHRSA = "MD5WithRSA";
    public static final String SIGN_ALGO_SHA1WITHRSA = "SHA1WithRSA";
    public static final String SIGN_ALGO_SHA256WITHRSA = "SHA256WithRSA";
    public static final String SIGN_ALGO_SM3WITHSM2 = "SM3WithSM2";

    static {
        // 移除Android对Bouncy Castle实现低版本
        Security.removeProvider("BC");
        // 添加Bouncy Castle实现
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Builds a new Signature on each call, so calls share no state. A key that does not fit the
     * algorithm makes initSign throw InvalidKeyException.
     */
    public static byte[] signing(byte[] content, PrivateKey privateKey, String algorithms) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, SignatureException, NoSuchProviderException {

        Signature sign = Signature.getInstance(algorithms, "BC");
        sign.initSign(privateKey);
        sign.update(content);
        return sign.sign();
    }

    /**
     * Returns false when the signature does not match. A signature with broken encoding can throw
     * SignatureException instead.
     */
    public static boolean verifySigning(byte[] signature, byte[] originContent, PublicKey publicKey, String algorithms) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, SignatureException, NoSuchProviderException {

        Signature s = Signature.getInstance(algorithms, "BC");
        s.initVerify(publicKey);
        s.update(originContent);
        return s.verify(signature);
    }

}
