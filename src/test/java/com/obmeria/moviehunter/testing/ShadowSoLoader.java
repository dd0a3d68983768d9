/*
 * Stubs Fresco's native-library loading for the JVM host: init does nothing and every library
 * counts as loaded.
 */
package com.obmeria.moviehunter.testing;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's side of Fresco's start: a JVM loads no Android native library, so SoLoader does nothing. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static boolean loadLibrary(String name) {
        // Reporting success lets callers go on as if the native library were present.
        return true;
    }
}
