/*
 * A static facade that starts the networking stack and forwards listener registration and the
 * debug switch to the lower layers. init brings up the HTTP task manager on the calling thread and
 * queues the response cache setup. Listener and debug calls only change shared state, so they do
 * not depend on init having finished.
 */
package com.taldatec.network;

import android.content.Context;
import android.util.Log;

import com.taldatec.common.task.NamedTask;
import com.taldatec.common.task.TaskRunner;
import com.taldatec.common.util.AppConfig;
import com.taldatec.network.cache.ResponseCache;
import com.taldatec.network.cache.ResponseCacheConfig;
import com.taldatec.network.http.NetworkListener;

public class NetworkManager {
    public static void init(Context context) {
        // Only the application context is passed on, so the long-lived managers never hold an
        // Activity.
        final Context appContext = context.getApplicationContext();

        long startTime = 0;
        // startTime is only set when verbose, and it is only read under the same flag.
        if(AppConfig.VERBOSE) {
            Log.d("MoboNetwork", "initNetwork start");
            startTime = System.currentTimeMillis();
        }
        // NetworkManager starts synchronously, but the response cache starts on a background task
        // and may not be ready when init returns.
        com.taldatec.http.task.NetworkManager.getInstance().init(appContext);

        // Runs on TaskRunner so the cache's disk setup stays off the caller's thread; until it has
        // run, ResponseCache.getInstance() returns null.
        TaskRunner.execute(new NamedTask("initResponseCache") {
            @Override
            public void run() {
                ResponseCache.init(appContext);
            }
        });

        if (AppConfig.VERBOSE) {
            // The time logged here leaves out the cache setup, which is only queued at this point.
            Log.d("MoboNetwork", "initNetwork take millis: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Listeners added here apply to every task run later, through either executeNow or enqueue.
     */
    public static void addListener(NetworkListener listener) {
        com.taldatec.http.task.NetworkManager.getInstance().addListener(listener);
    }

    public static void setDebugEnabled(boolean debug) {
        // Affects only the response cache's debug output.
        ResponseCacheConfig.debug = debug;
    }
}
