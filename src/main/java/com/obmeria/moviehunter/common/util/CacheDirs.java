/*
 * Picks a cache folder, falling back to internal storage when getExternalCacheDir returns null,
 * and creates the folder if it is missing.
 */
package com.obmeria.moviehunter.common.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder: the external one when mounted, else the internal one.
 */
public class CacheDirs {

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
