package com.talridex.zerobuyphone.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES encryption and MD5 check value of the card fields sent to the server. Any failure is
 * thrown as XCryptionException.
 */
public class XCryptor {
	private static final String ALGORITHM_3DES = "DESede";
	private static final String TRANSFORMATION_3DES = "DESede/ECB/PKCS5Padding";

	/**
	 * Encrypts data with 3DES. key is the 24-byte secret key of the config.
	 */
	public byte[] encryptBytesFor3DES(byte[] data, byte[] key)
			throws XCryptionException {
		try {
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(ALGORITHM_3DES);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION_3DES);
			cipher.init(Cipher.ENCRYPT_MODE,
					keyFactory.generateSecret(new DESedeKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new XCryptionException("3DES encryption failed: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the MD5 digest of data as hex.
	 */
	public String calMD5Value(byte[] data) throws XCryptionException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return XStringUtils.hexEncode(digest.digest(data));
		} catch (Exception e) {
			throw new XCryptionException("MD5 failed: " + e.getMessage());
		}
	}
}
