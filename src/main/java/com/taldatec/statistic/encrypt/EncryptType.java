/*
 * The four upload body encodings; reordering them changes their numbers.
 */
package com.taldatec.statistic.encrypt;

/**
 * How upload bodies are encoded. The ordinal is the upload URL's "enc" value.
 */
public enum EncryptType {
	/**
	 * PLAIN is 0, BASE64 1, AES 2, XOR 3.
	 */
	PLAIN, BASE64, AES, XOR
}
