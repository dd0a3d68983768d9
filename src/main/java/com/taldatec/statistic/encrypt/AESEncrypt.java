/*
 * Encrypts upload bodies with AES in CBC mode, drawing a fresh random IV on each call so equal
 * inputs give different outputs, and sends that IV in front of the cipher text.
 */
package com.taldatec.statistic.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the statistics key; the output is the random 16-byte IV followed by
 * the cipher text.
 */
public class AESEncrypt implements Encrypt {
	/** The statistics server decrypts with the same key. */
	public static final String KEY = "tdc-stat-2017-k1";

	@Override
	public byte[] encrypt(String data) throws UnsupportedEncodingException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A key or cipher setting the platform rejects throws a GeneralSecurityException,
			// which is rethrown below unchecked so the Encrypt signature stays as it is.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data.getBytes("UTF-8"));
			// PKCS5 padding always adds 1 to 16 bytes: a 5-byte body gives 16 bytes of cipher text
			// and 32 in all, a 16-byte body 32 and 48.
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
