/*
 * Extends the lock monitor with its own broadcast receiver for screen on, screen off and user
 * present. Each intent goes first to the raw screen callbacks, then into the inherited
 * handleIntent for the delayed lock and unlock reports. The same listener serves both roles.
 * setScreenStateListener registers the receiver and stop unregisters it.
 */
package com.taldatec.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.taldatec.common.util.AppConfig;
import com.taldatec.common.logging.LogUtil;

public class ScreenStateMonitor extends ScreenLockMonitor {
	
	private Context appContext;

	public ScreenStateMonitor(Context context) {
		super(context);
		this.appContext = context;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	private ScreenStateReceiver screenReceiver;

	private ScreenStateListener screenListener;

	public interface ScreenStateListener extends ScreenLockListener {

		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();

	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (screenListener != null) {

				String action = intent.getAction();

				if (Intent.ACTION_SCREEN_ON.equals(action)) {

					screenListener.onScreenOn();

				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

					screenListener.onScreenOff();

				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {

					screenListener.onUserPresent();

				}

			}

			// Runs even when there is no screen listener, so the lock state keeps tracking.
			ScreenStateMonitor.super.handleIntent(intent);

		}

	}

	private void registerReceiver() {

		// Only one receiver is registered per instance until it is unregistered.
		if (screenReceiver == null) {

			screenReceiver = new ScreenStateReceiver();

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);

			appContext.registerReceiver(screenReceiver, filter);

		}

	}

	private void unregisterReceiver() {

		if (screenReceiver != null) {

			appContext.unregisterReceiver(screenReceiver);

			screenReceiver = null;

		}

	}

	@Override
	public void stop() {

		super.stop();

		// Pending reports are cancelled first, then intents stop arriving, then the listener is
		// dropped.
		unregisterReceiver();

		screenListener = null;

	}

	public void setScreenStateListener(ScreenStateListener listener) {

		// A null listener throws in debug builds; release builds log it and still register the
		// receiver.
		if (listener == null) {
			if (AppConfig.debug) {
				throw new IllegalArgumentException("ScreenStateListener is null");
			} else {
				LogUtil.logDebug("ScreenStateListener is null");
			}
		}

		this.screenListener = listener;
		// The same listener also receives the inherited lock and unlock callbacks.
		setListener(listener);

		registerReceiver();

	}

}
