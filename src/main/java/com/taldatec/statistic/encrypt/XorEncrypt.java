/*
 * Scrambles upload bodies with a repeating eight-byte XOR; running the same loop again on the
 * output gives back the UTF-8 bytes.
 */
package com.taldatec.statistic.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * Each UTF-8 byte XORed with the key's bytes in turn.
 */
public class XorEncrypt implements Encrypt {
	private static final byte[] KEY = {0x11, 0x5f, 0x67, 0x4f, 0x22, 0x14, 0x3A, 0x19};

	@Override
	public byte[] encrypt(String data) throws UnsupportedEncodingException {
		byte[] bytes = data.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			// Byte 9 uses KEY[9 % 8], that is KEY[1].
			bytes[i] ^= KEY[i % KEY.length];
		}
		return bytes;
	}
}
