/*
 * Sends the body as its UTF-8 bytes, with no further encoding.
 */
package com.taldatec.statistic.encrypt;

import java.io.UnsupportedEncodingException;

public class PlainEncrypt implements Encrypt {
	@Override
	public byte[] encrypt(String data) throws UnsupportedEncodingException {
		return data.getBytes("UTF-8");
	}
}
