/*
 * A single Handler on the main looper, made when the class loads; posts from any thread run on the
 * main thread.
 */
package com.taldatec.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One shared Handler on the main looper.
 */
public class MainHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler get() {
        return handler;
    }

}
