/*
 * Passes each received broadcast intent to AlarmLogger, which logs it only in debug builds and
 * only when it is flagged as coming from an alarm.
 */
package com.taldatec.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,Intent intent) {
        AlarmLogger.logAlarmIntent(intent);
    }

}
