/*
 * Runs each start intent in order on one background HandlerThread, and stops the service only
 * after the queue drains and then stays idle for stopDelay. onStart increments pendingCount,
 * cancels any scheduled stop and enqueues the intent. ServiceHandler calls onHandleIntent, then
 * decrements the count and posts stopSelf to the main thread when it reaches zero. Both sides hold
 * lock, so a start cannot slip in between the decrement and the posting of the stop.
 */
package com.taldatec.common.async;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taldatec.common.util.AppConfig;

public abstract class StoreIntentService extends Service {
	private static final boolean DEBUG = AppConfig.DEBUG;

	private volatile Looper looper;
	private volatile ServiceHandler serviceHandler;
	private volatile Handler mainHandler;
	private String name;
	private boolean redeliver;
	private volatile int pendingCount;
	/**
	 * Idle wait in milliseconds: with 5000, an intent arriving within 5 seconds after the queue
	 * empties cancels the stop.
	 */
	private volatile long stopDelay = 5000L;
	public final Object lock = new Object();

	private Runnable stopSelfRunnable = new Runnable() {

		@Override
		public void run() {
			if (DEBUG) {
				Log.d("StoreIntentService", "really stop Self Runnable, hashCode=" + hashCode());
			}
			stopSelf();
		}
	};

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			try {
				onHandleIntent((Intent) message.obj);
			} finally {
				// Inside finally so a throwing onHandleIntent still lowers the count and can
				// schedule the stop.
				synchronized (lock) {
					if (--pendingCount <= 0) {
						if (DEBUG) {
							Log.d("StoreIntentService", "all onHandleIntent done, post mStopSelfRunnable, hashCode=" + StoreIntentService.this.hashCode());
						}
						// Removing first keeps at most one stop pending.
						mainHandler.removeCallbacks(stopSelfRunnable);
						mainHandler.postDelayed(stopSelfRunnable, stopDelay);
					}
				}
			}
		}
	}

	public StoreIntentService(String name) {
		this.name = name;
	}

	protected abstract void onHandleIntent(Intent intent);

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("StoreIntentService[" + this.name + "]");
		thread.start();
		this.looper = thread.getLooper();
		this.serviceHandler = new ServiceHandler(this.looper);
		mainHandler = new Handler(Looper.getMainLooper());
		pendingCount = 0;
		if (DEBUG) {
			Log.d("StoreIntentService", "onCreate, hashCode=" + hashCode());
		}
	}

	public void onDestroy() {
		// Quitting the looper ends the HandlerThread, and messages still queued on it are
		// discarded.
		this.looper.quit();
		if (DEBUG) {
			Log.d("StoreIntentService", "onDestroy, hashCode=" + hashCode());
		}
	}

	public void onStart(Intent intent, int startId) {
		Message message = this.serviceHandler.obtainMessage();
		message.arg1 = startId;
		message.obj = intent;
		synchronized (lock) {
			++pendingCount;
			mainHandler.removeCallbacks(stopSelfRunnable);
			this.serviceHandler.sendMessage(message);
		}
		if (DEBUG) {
			Log.d("StoreIntentService", "onStart, hashCode=" + hashCode());
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		this.onStart(intent, startId);
		if (DEBUG) {
			Log.d("StoreIntentService", "onStartCommand, hashCode=" + hashCode());
		}
		// The redeliver flag chooses between redelivering the intent after the process is killed
		// and not restarting.
		return (this.redeliver ? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY);
	}
}
