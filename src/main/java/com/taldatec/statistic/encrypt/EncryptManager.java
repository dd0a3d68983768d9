/*
 * Encodes statistics payloads with an Encrypt implementation picked from StatCore's configured
 * EncryptType. getInstance supplies the single instance. The implementation is created on the
 * first encode call and then reused, so changing the type after that has no effect on this
 * instance.
 */
package com.taldatec.statistic.encrypt;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.util.StatLog;

import java.io.UnsupportedEncodingException;

public class EncryptManager {
    public static final boolean DEBUG = StatCore.isDebug();

    public static final String TAG = "Stat-" + EncryptManager.class.getSimpleName();

    private Encrypt encrypt = null;

    private static EncryptManager instance = null;

    private EncryptManager() {

    }

    public synchronized static EncryptManager getInstance() {
        if (null == instance) {
            instance = new EncryptManager();
        }

        return instance;
    }

    private static Encrypt createEncrypt() {
        Encrypt e = null;
        EncryptType et = StatCore.getEncryptType();
        if (EncryptType.BASE64 == et) {
            e = new Base64Encrypt();
        } else if (EncryptType.AES == et) {
            e = new AESEncrypt();
        } else if (EncryptType.XOR == et) {
            e = new XorEncrypt();
        } else {
            e = new PlainEncrypt();
        }

        if (DEBUG) {
            StatLog.debug(TAG, "encryptType=" + et + " createEncrypt=" + e.getClass().getSimpleName());
        }

        return e;
    }

    /**
     * encode data
     *
     * @param data
     * @return encoded data
     * @throws java.io.UnsupportedEncodingException
     */
    public byte[] encode(String data) throws UnsupportedEncodingException {
        if (null == encrypt) {
            encrypt = createEncrypt();
        }
        return encrypt.encrypt(data);
    }
}
