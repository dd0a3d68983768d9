/*
 * One encoding step that turns an upload body string into the bytes sent.
 */
package com.taldatec.statistic.encrypt;

import java.io.UnsupportedEncodingException;

public interface Encrypt {
	byte[] encrypt(String data) throws UnsupportedEncodingException;
}
