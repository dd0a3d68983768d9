/*
 * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives false.
 */
package com.taldatec.common.util;

import android.os.Environment;

public class ExternalStorage {

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
