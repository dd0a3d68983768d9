/*
 * A thin static front over two executors: named jobs go to the shared pool of BaseAsyncTask, and
 * delayed runnables go to the main-thread Handler.
 */
package com.taldatec.common.task;

import com.taldatec.common.async.BaseAsyncTask;
import com.taldatec.common.util.MainHandler;

/**
 * Runs named jobs on the shared worker pool, and delays or cancels runnables on the main thread.
 */
public class TaskRunner {

    public static void execute(final NamedTask task) {
        BaseAsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                // The old name is restored in finally, so a pooled thread does not keep the job's
                // name after the job returns or throws.
                String oldName = thread.getName();
                thread.setName(task.getName());
                try {
                    task.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        });
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainHandler.get().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes every pending post of this same Runnable instance; an equal but different object is
     * not matched.
     */
    public static void cancel(Runnable runnable) {
        MainHandler.get().removeCallbacks(runnable);
    }

}
