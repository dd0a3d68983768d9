/*
 * Registers the CardType fields declared on a class with the shared CardManager, and logs the
 * milliseconds this takes when logging is on.
 */
package com.taldatec.card;

import android.util.Log;

import com.taldatec.card.manager.CardManager;
import com.taldatec.common.util.AppConfig;

/**
 * 注册CardType
 */
public class CardRegistrar {
    public static void registerCardClass(Class clazz) {
        long start = 0;
        if (AppConfig.LOG_ENABLED) {
            Log.d("AppCards", "initCards start");
            // start is read only under the same flag, so its initial 0 is never used in a timing.
            start = System.currentTimeMillis();
        }
        CardManager.getInstance().registerCardFields(clazz);
        if (AppConfig.LOG_ENABLED) {
            Log.d("AppCards", "initCards take millis: " + (System.currentTimeMillis() - start));
        }
    }
}
