/*
 * A started-only Service that, on creation, subscribes to StatCore and hands two named tasks to
 * TaskRunner. One task reports and flushes statistics, then stores StatCore.getSignMd5() as a
 * custom key-value under "signMd5" in CrabSDK. The other initialises the PushRegistrar message
 * queue and then registers for push. After each StatCore report, the service resyncs push tags; it
 * unsubscribes when destroyed.
 */
package com.obmeria.moviehunter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.crabsdk.CrabSDK;
import com.taldatec.common.task.NamedTask;
import com.taldatec.common.task.TaskRunner;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.push.PushRegistrar;

public class MainService extends Service implements StatCore.Listener {

    private StatCore statCore;

    @Override
    public void onStatStart() {

    }

    @Override
    public void onReport(long currentTime) {
        //上报后同步tag
        PushRegistrar.getInstance(this).syncTags(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        statCore = StatCore.getInstance();
        // Paired with removeListener in onDestroy.
        statCore.addListener(this);

        TaskRunner.execute(new NamedTask("StatAgentReport") {
            @Override
            public void run() {
                    StatCore.report();

                    StatCore.flush();

                    CrabSDK.setUsersCustomKV("signMd5", StatCore.getSignMd5());


            }
        });

        TaskRunner.execute(new NamedTask("InitPushService") {
            @Override
            public void run() {
                PushRegistrar registrar = PushRegistrar.getInstance(getApplicationContext());
                registrar.initMessageQueue();
                registrar.registerPushInBackground();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statCore != null) statCore.removeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
