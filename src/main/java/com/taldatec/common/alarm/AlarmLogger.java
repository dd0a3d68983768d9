/*
 * In debug builds only, logs an intent to alarm.log when its extra_intent_from_alarm int extra is
 * 1; a null intent writes nothing.
 */
package com.taldatec.common.alarm;

import android.content.Intent;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;

public class AlarmLogger {

    public static void logAlarmIntent(Intent intent) {
        if (!AppConfig.DEBUG)
            return;

        if (intent != null) {
            if (intent.getIntExtra("extra_intent_from_alarm", -1) == 1) {
                LogUtil.appendToFile("alarm.log", ("onReceive alarm intent=" + intent));
            }
        }
    }

}
