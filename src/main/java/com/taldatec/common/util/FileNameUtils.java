/*
 * Maps a cache key to a private file name, "cache_" followed by 32 hex digits, for any key.
 */
package com.taldatec.common.util;

import com.taldatec.common.crypto.HashUtils;

public class FileNameUtils {

    /**
     * A private file name for a cache key: the key's hash, so any URL gives a valid name.
     */
    public static String cacheFileName(String cacheKey) {
        return "cache_" + HashUtils.hash(cacheKey.getBytes());
    }

}
