/*
 * Debounces bursts on a given Handler. trigger adds to a count and reposts a single fire runnable.
 * fire clears the batch state and runs the task on the handler's thread.
 */
package com.taldatec.common.util;

import android.os.Handler;
import android.os.SystemClock;

import com.taldatec.common.logging.LogUtil;

/**
 * Runs a task once after triggers stop coming for delay ms, but no later than maxDelay ms after
 * the first trigger of a batch.
 */
public class Throttle {

    private final String name;
    private final Runnable task;
    private final Handler handler;
    private final long delay;
    private final long maxDelay;

    /**
     * Uptime of the first trigger not yet run, or 0.
     */
    private long firstTrigger;
    /**
     * The number of triggers in the current batch; it is only written to the log.
     */
    private int count;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebugTagged(name, "run after " + count + " triggers");
            // Batch state is cleared before task.run, so triggers made during the task start a new
            // batch.
            firstTrigger = 0;
            count = 0;
            task.run();
        }
    };

    public Throttle(String name, Runnable task, Handler handler, long delay, long maxDelay) {
        this.name = name;
        this.task = task;
        this.handler = handler;
        this.delay = delay;
        this.maxDelay = maxDelay;
    }

    /**
     * Adds count triggers and moves the run to delay ms from now, within the batch's maxDelay.
     */
    public void trigger(int count) {
        long now = SystemClock.uptimeMillis();
        if (firstTrigger == 0) {
            firstTrigger = now;
        }
        this.count += count;
        handler.removeCallbacks(fire);
        // postAtTime uses uptime, matching now. Take delay 100 and maxDelay 500, with the first
        // trigger at 1000 and more every 50 ms. Each trigger moves the run to now + 100 until that
        // would pass 1500, after which the run stays at 1500.
        handler.postAtTime(fire, Math.min(now + delay, firstTrigger + maxDelay));
    }

}
