/*
 * Dispatches system and library broadcasts to the statistics schedulers by action. A connectivity
 * change acts only when the active network is connected; it resumes report uploads and schedules
 * event retries. Three library actions trigger event upload checks, user data upload checks and
 * recycling of user data reports. A package replacement calls the scheduler only when the replaced
 * package is this app.
 */
package com.taldatec.statistic.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.event.EventManager;
import com.taldatec.statistic.report.ReportScheduler;

public class StatReceiver extends BroadcastReceiver {
    protected static final String TAG = StatReceiver.class.getSimpleName();
    protected static final boolean DEBUG = StatCore.isDebug();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DEBUG) {
            Log.d(TAG, "onReceive, intent action: " + action);
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, and a network
            // that is present but not connected is ignored as well.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                ReportScheduler.getInstance().onNetworkConnected();

                EventManager.getInstance().scheduleRetry();
            }
        } else if ("com.taldatec.statistic.CHECK_EVENT_DATA_UPLOAD".equals(action)) {
            EventManager.getInstance().checkAndUpload();
        } else if ("com.taldatec.statistic.CHECK_USER_DATA_UPLOAD".equals(action)) {
            ReportScheduler.getInstance().checkUserDataUpload();
        } else if ("com.taldatec.statistic.RECYCLE_REPORT_USER_DATA".equals(action)) {
            ReportScheduler.getInstance().recycleReportUserData();
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            String data = intent.getDataString();
            if (!TextUtils.isEmpty(data)) {
                // Keeps the text after the first colon. For "package:com.example.xyz", indexOf
                // gives 7 and substring(8) yields "com.example.xyz"; with no colon, indexOf is -1
                // and the whole string is kept.
                data = data.substring(data.indexOf(':') + 1);
            }

            // intent data would be in format like this: package:com.example.xyz
            String myPkgName = context.getPackageName();
            if (TextUtils.equals(myPkgName, data)) { // my package got upgraded
                ReportScheduler.getInstance().onPackageReplaced();
            }
        }
    }
}
