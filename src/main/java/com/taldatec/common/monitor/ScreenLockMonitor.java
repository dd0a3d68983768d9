/*
 * Derives a locked or unlocked state from the screen-off, screen-on and user-present intents
 * passed to handleIntent, and reports each change to a listener on the main thread. Lock reports
 * wait for a configurable delay, five seconds by default. Unlock reports are posted at once and
 * cancel any pending lock report. The class registers no receiver of its own, so callers must pass
 * the intents in.
 */
package com.taldatec.common.monitor;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldatec.common.util.AppConfig;

public class ScreenLockMonitor {
	
	public interface ScreenLockListener {
		
		public void onScreenLocked();
		
		public void onScreenUnlocked();
		
	}

	private ScreenLockListener listener;

	private Context context;

	private Handler handler;

	private long delayMillis = 5 * 1000L;

	/**
	 * The latest state; it stays null until the first intent is handled.
	 */
	private Boolean screenLocked;

	/**
	 * The last state that was reported to the listener.
	 */
	private Boolean lastLocked;

	private Runnable monitorRunnable = new Runnable() {

		@Override
		public void run() {

			if (debug) {
				Log.d("ScreenLockMonitor", "run - mMonitorRunnable");
			}

			// Only a state that differs from the last reported one is sent. After a reported
			// unlock, a screen-off followed by user-present within the delay leaves both values
			// false, so nothing is reported.
			if (lastLocked != screenLocked) {

				if (screenLocked) {

					if (debug) {
						Log.d("ScreenLockMonitor", "isScreenLocked");
					}

					if (listener != null) {

						// lastLocked changes only when a listener exists, so a change seen without
						// one stays pending for the next run.
						lastLocked = screenLocked;

						listener.onScreenLocked();

					}

				} else {

					if (debug) {
						Log.d("ScreenLockMonitor", "isScreenUnLocked");
					}

					if (listener != null) {

						lastLocked = screenLocked;

						listener.onScreenUnlocked();

					}

				}

			}

		}

	};

	private static boolean debug = AppConfig.debug;

	public ScreenLockMonitor(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

	public static boolean isKeyguardLocked(Context context) {

		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// True while the keyguard is showing or input is restricted.
		return keyguardManager.inKeyguardRestrictedInputMode();

	}

	public void stop() {
		// Cancels any pending report; the recorded states are kept.
		handler.removeCallbacks(monitorRunnable);
		listener = null;
	}

	/**
	 * @param delayMillis
	 *            Set default 5 seconds. If delayMillis < 0, there is no delay.
	 */
	public void setDelay(long delayMillis) {
		if (delayMillis < 0) {
			this.delayMillis = 0;
		} else {
			this.delayMillis = delayMillis;
		}
	}

	public void handleIntent(Intent intent) {

		String action = intent.getAction();

		if (action.equals(Intent.ACTION_SCREEN_OFF)) {

			if (debug) {
				Log.d("ScreenLockMonitor", "action - ACTION_SCREEN_OFF");
			}

			// Repeated screen-off intents while already locked do not restart the delay.
			if (screenLocked == null || !screenLocked) {

				screenLocked = true;

				handler.removeCallbacks(monitorRunnable);

				if (delayMillis >= 0) {
					handler.postDelayed(monitorRunnable, delayMillis);
				} else {
					handler.post(monitorRunnable);
				}

			}

			if (debug) {
				Log.d("ScreenLockMonitor", "action - ACTION_SCREEN_OFF - mMonitorRunnable");
			}

		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {

			if (debug) {
				Log.d("ScreenLockMonitor", "action - ACTION_USER_PRESENT");
			}

			// Unlock reports skip the delay and replace any lock report still waiting.
			if (screenLocked == null || screenLocked) {

				screenLocked = false;

				handler.removeCallbacks(monitorRunnable);
				handler.post(monitorRunnable);

				if (debug) {
					Log.d("ScreenLockMonitor", "action - ACTION_USER_PRESENT - mMonitorRunnable");
				}

			}

		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {

			if (debug) {
				Log.d("ScreenLockMonitor", "action - ACTION_SCREEN_ON");
			}

			// When the keyguard is showing, the later user-present intent completes the unlock.
			if (screenLocked == null || screenLocked) {

				// stay locked while the keyguard is still showing
				if (!isKeyguardLocked(context)) {

					screenLocked = false;

					handler.removeCallbacks(monitorRunnable);
					handler.post(monitorRunnable);

					if (debug) {
						Log.d("ScreenLockMonitor", "action - ACTION_SCREEN_ON - mMonitorRunnable");
					}

				}

			}

		}

	}

	public void setListener(ScreenLockListener listener) {
		this.listener = listener;
	}

}
