/*
 * Offers one static helper that turns a string into Base64 DES ciphertext with a key and IV
 * supplied by the caller.
 */
package com.desclass;

import com.velsaria.app.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES in CBC mode with PKCS5 padding. */
public class DES {

	/** Seals text (UTF-8) with the 8-byte key and iv and returns the Base64 of the result. */
	public static String encryptDES(String encryptString, String encryptKey, String iv) throws Exception {
		// The IV's UTF-8 bytes must be exactly 8 long or init throws; DESKeySpec needs at least 8
		// key bytes and uses the first 8.
		IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes("UTF-8"));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(encryptKey.getBytes("UTF-8"))), zeroIv);
		// Any failure in the steps above propagates to the caller as an exception.
		return Base64.encodeBytes(cipher.doFinal(encryptString.getBytes("UTF-8")));
	}
}
