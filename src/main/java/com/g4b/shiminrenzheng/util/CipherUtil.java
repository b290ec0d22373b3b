/*
 * Encrypts and decrypts byte arrays with RSA or EC keys, choosing the scheme from
 * key.getAlgorithm(). RSA data is cut into fixed-size segments, each segment is run through its
 * own PKCS#1 v1.5 cipher, and the outputs are joined in order. EC data goes through BC's ECIES in
 * a single call. Checked failures are printed and become a null result instead of an exception.
 */
package com.g4b.shiminrenzheng.util;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 分段密钥 加解密算法
 */

public class CipherUtil {
	//加解密的片段块大小
	public static final int LIMIT_LEN_EACH_ENCRYPT_OP = 117;
	/**
	 * With PKCS#1 v1.5 a 1024-bit key (128-byte modulus) takes at most 128 − 11 = 117 plaintext
	 * bytes per block and yields 128 ciphertext bytes, so these segment sizes assume that key
	 * length.
	 */
	public static final int LIMIT_LEN_EACH_DECRYPT_OP = 128;
	/**

	 * 加密数据片段
	 * @param src 数据源
	 * @param privateKey 加密的密钥
	 * @return
	 */
	private static byte[] encryptContentSegment(byte[] src, Key privateKey) {
		// Encrypts one segment; the ciphertext exists only after close() runs doFinal, and any
		// exception gives null.
		byte[] dst = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			CipherOutputStream cos = new CipherOutputStream(os, cipher);
			cos.write(src);
			cos.close();
			dst = os.toByteArray();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dst;
	}
	/**

	 * 解密数据片段
	 * @param src
	 * @param publicKey 解密的密钥
	 * @return
	 */
	private static byte[] decryptContentSegment(byte[] src, Key publicKey) {
		byte[] dst = null;

		try {
			Cipher cipher;
			// From API 23 the cipher is requested from the provider registered as "BC"; below that
			// the default provider is used. Any exception, including a missing "BC" provider,
			// makes the method return null.
			if (Build.VERSION.SDK_INT >= 23) {
				Provider provider = Security.getProvider("BC");
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
			} else {
				// Below android m
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			}
			cipher.init(Cipher.DECRYPT_MODE, publicKey);

			CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(src), cipher);
			ArrayList<Byte> values = new ArrayList<Byte>();
			int b = 0;
			while ((b = cipherInputStream.read()) != -1) {
				values.add((byte) b);
			}
			cipherInputStream.close();
			dst = new byte[values.size()];
			for (int i = 0; i < dst.length; i++)
				dst[i] = values.get(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dst;
	}
	/**

	 * 加密
	 * @param src 原始数据
	 * @param key  加密的密钥
	 * @return
	 */
	public static byte[] encryptContent(byte[] src, Key key) {
		// EC keys must be PublicKey instances on this path, otherwise the cast throws
		// ClassCastException; any other algorithm name returns null.
		if ("RSA".equals(key.getAlgorithm())) {
			return encryptContentRSA(src, key);
		} else if ("EC".equals(key.getAlgorithm())) {
			return encryptContentECC(src, (PublicKey) key);
		} else {
			return null;
		}
	}
	
	public static byte[] encryptContentRSA(byte[] src, Key key) {
	    byte[] dst = null;
		int blockLen = LIMIT_LEN_EACH_ENCRYPT_OP;
		// Example: 300 bytes gives 300 % 117 = 66, so maxCount = 3 segments of 117, 117 and 66
		// bytes and 3 × 128 = 384 output bytes with a 1024-bit key. Empty input gives maxCount 0
		// and returns null.
		int maxCount = src.length % blockLen == 0 ? src.length / blockLen : (src.length
				/ blockLen) + 1;

		int iOffset = 0;
		for (int i = 0; i < maxCount; i++) {
		    int lenValid = iOffset + blockLen > src.length ? src.length - iOffset
					: blockLen;
		    byte cBuf[] = new byte[lenValid];
			System.arraycopy(src, iOffset, cBuf, 0, lenValid);
			byte rValue[] = encryptContentSegment(cBuf, key);
			if (dst == null) {
				dst = rValue;
			} else {
				// A new array holding the earlier output plus this segment's ciphertext replaces
				// dst on every pass.
				byte[] tv = new byte[dst.length + rValue.length];
				System.arraycopy(dst, 0, tv, 0, dst.length);
				System.arraycopy(rValue, 0, tv, dst.length, rValue.length);
				dst = tv;
			}
			// tail loop, turn to tail
			iOffset += lenValid;
		}
		return dst;
	}

	/**

	 * 解密
	 * @param src 加密数据
	 * @param key 解密的密钥
	 * @return
	 */
	public static byte[] decryptContent(byte[] src, Key key) {
		if ("RSA".equals(key.getAlgorithm())) {
			return decryptContentRSA(src, key);
		} else if ("EC".equals(key.getAlgorithm())) {
			// EC decryption needs a PrivateKey; the cast throws otherwise.
			return decryptContentECC(src, (PrivateKey) key);
		} else {
			return null;
		}
	}
	
	public static byte[] decryptContentRSA(byte[] src, Key key) {
		byte[] dst = null;
		int blockLen = LIMIT_LEN_EACH_DECRYPT_OP;
		// Input should be a whole number of 128-byte blocks as encryptContentRSA writes them, e.g.
		// 384 bytes gives 3 segments that decrypt back to 117, 117 and 66 bytes.
		int maxCount = src.length % blockLen == 0 ? src.length / blockLen : (src.length
				/ blockLen) + 1;

		int iOffset = 0;
		for (int i = 0; i < maxCount; i++) {
			int len_valid = iOffset + blockLen > src.length ? src.length - iOffset
					: blockLen;
			byte cBuf[] = new byte[len_valid];
			System.arraycopy(src, iOffset, cBuf, 0, len_valid);
			byte rValue[] = decryptContentSegment(cBuf, key);
			if (dst == null) {
				dst = rValue;
			} else {
				byte[] tv = new byte[dst.length + rValue.length];
				System.arraycopy(dst, 0, tv, 0, dst.length);
				System.arraycopy(rValue, 0, tv, dst.length, rValue.length);
				dst = tv;
			}
			// tail loop, turn to tail
			iOffset += len_valid;
		}
		return dst;
	}

	public static byte[] encryptContentECC(byte[] src, PublicKey key) {
		byte[] dst = null;
		try {
			// ECIES takes input of any length in one doFinal, so no segmenting is needed; checked
			// exceptions leave dst null.
			Cipher cipher = Cipher.getInstance("ECIES", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			dst = cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return dst;
	}

	public static byte[] decryptContentECC(byte[] src, PrivateKey key) {
		byte[] dst = null;
		try {
			Cipher cipher = Cipher.getInstance("ECIES", "BC");
			cipher.init(Cipher.DECRYPT_MODE, key);
			dst = cipher.doFinal(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return dst;
	}
}
