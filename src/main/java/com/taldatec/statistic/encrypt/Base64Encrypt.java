/*
 * Encodes the UTF-8 bytes as Base64 text, with NO_WRAP leaving out line breaks.
 */
package com.taldatec.statistic.encrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Encrypt implements Encrypt {
	@Override
	public byte[] encrypt(String data) throws UnsupportedEncodingException {
		return Base64.encode(data.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
