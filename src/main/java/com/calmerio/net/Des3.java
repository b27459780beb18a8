/*
 * Encodes request text and reads it back. Both directions build a fresh DESede cipher in CBC mode
 * from the fixed key and vector, with UTF-8 text on one side and Base64 on the other.
 */
package com.calmerio.net;

import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密解密（DESede/CBC/PKCS5Padding，结果为Base64文本）。请求的 data/param 字段都用它加密，
 * 接口服务端用同一个类解密。
 */
public class Des3 {
	// 密钥，24字节
	private final static String secretKey = "calmerio2015gsbapp3desK!";
	// 向量，8字节
	private final static String iv = "gsb20150";
	// 加解密统一使用的编码方式
	private final static String encoding = "utf-8";

	/**
	 * 3DES加密
	 * 
	 * @param plainText 普通文本
	 * @return Base64编码的密文
	 */
	public static String encode(String plainText) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		// PKCS5 padding takes text of any length and pads the bytes up to a multiple of 8: 5 bytes
		// become 8, which Base64 turns into 12 characters.
		byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
		return Base64.getEncoder().encodeToString(encryptData);
	}

	/**
	 * 3DES解密
	 * 
	 * @param encryptText Base64编码的密文
	 * @return 普通文本
	 */
	public static String decode(String encryptText) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		// Throws on input that is not Base64, or on bytes whose padding does not check out after
		// decryption.
		byte[] decryptData = cipher.doFinal(Base64.getDecoder().decode(encryptText));
		return new String(decryptData, encoding);
	}

	/**
	 * A new Cipher per call, so no cipher state is kept between calls.
	 */
	private static Cipher getCipher(int mode) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the key text.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Key deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// The vector must be exactly 8 bytes, the DES block size, or init throws.
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes(encoding));
		cipher.init(mode, deskey, ips);
		return cipher;
	}
}
