/*
 * Runs delayed tasks on one background thread, started by the first postDelayed call; every later
 * task queues on that same looper and runs in turn.
 */
package com.taldatec.statistic.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the statistics' delayed checks on one background thread.
 */
public class TaskScheduler {

	private static Handler handler;

	public static synchronized void postDelayed(Runnable task, long delayMillis) {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("StatScheduler");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		handler.postDelayed(task, delayMillis);
	}
}
