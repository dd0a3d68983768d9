/*
 * Computes the MD5 digest of a byte array and returns it as hex text.
 */
package com.taldatec.common.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two digits per byte, with negative bytes formatted as unsigned: 0x0a
                // becomes "0a" and -1 becomes "ff". The result is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
