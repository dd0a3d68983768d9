/*
 * An AlarmReceiver that, after the base handling, turns the push-notification-deleted action into
 * two StatCore events. One is generic; the other has push_msg_id as a suffix, giving
 * "notif_push_del_0" when that extra is missing. Other actions get only the base handling.
 */
package com.obmeria.moviehunter.stat;

import android.content.Context;
import android.content.Intent;

import com.taldatec.common.alarm.AlarmReceiver;
import com.taldatec.statistic.StatCore;

public class StatReceiver extends AlarmReceiver {

    public static final String TAG = StatReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        int pushId = intent.getIntExtra("push_msg_id", 0);

        // 推送通知被清除
        if ("com.obmeria.moviehunter.NOTIF_PUSH_DELETE".equals(action)) {
            StatCore.onEvent("notif_push_del");
            StatCore.onEvent("notif_push_del_"+pushId);
        }
    }
}
