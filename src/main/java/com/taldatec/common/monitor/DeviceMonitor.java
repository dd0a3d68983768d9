/*
 * Process-wide singleton that, once started, listens for battery and external media broadcasts. It
 * records the latest battery status, battery level and storage state in its fields. The two inner
 * receivers are non-static, so every write lands on the one shared instance. start must be called
 * before any of these values is filled in.
 */
package com.taldatec.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.taldatec.common.util.AppConfig;

import java.util.Set;

public class DeviceMonitor {
	
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile DeviceMonitor instance;
	
	private Context context;
	private BatteryReceiver batteryReceiver;
	private MediaMountReceiver mediaMountReceiver;
	
	private boolean registered = false;
	
	private String mediaState;
	private int batteryStatus;
	private int batteryLevel;
	
	private static boolean debug = AppConfig.debug;
	
	private DeviceMonitor(Context context) {
		this.context = context;
	}
	
	public static DeviceMonitor getInstance(Context context) {
		if (instance == null) {
			synchronized (DeviceMonitor.class) {
				if (instance == null) {
					// Keeping the application context lets the singleton outlive any activity that
					// asks for it.
					instance = new DeviceMonitor(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public void start() {
		// The flag means repeated start calls register each receiver only once.
		if (!registered) {
			registered = true;
			batteryReceiver = new BatteryReceiver();
			// Battery change broadcasts are sticky, so registering also delivers the current state
			// at once.
			context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			mediaMountReceiver = new MediaMountReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.setPriority(1000);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
			iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
			iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry a file URI, so without this scheme the filter would match
			// none of them.
			iFilter.addDataScheme("file");
			context.registerReceiver(mediaMountReceiver, iFilter);
		}
	}
	
	public class MediaMountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (debug) {
				Bundle bundle = intent.getExtras();
				StringBuilder sb = new StringBuilder();
				if (bundle != null) {
					Set<String> keySet = bundle.keySet();
					for (String key : keySet) {
						sb.append(key).append("=").append(bundle.get(key)).append(" ");
					}
				}
				Log.d("DeviceMonitor", "MediaMountReceiver onReceive Action: " + action + " Extras:" + sb.toString());
			}
			long begin = System.nanoTime();
			// The state is read again from Environment rather than inferred from the action; debug
			// builds log how long the read took.
			mediaState = Environment.getExternalStorageState();
			if (debug) {
				Log.d("MediaMountReceiver", mediaState + " take(ns) " + (System.nanoTime() - begin));
			}
		}
		
	}
	
	public class BatteryReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				if (debug) {
					// This logs the previous values, because the fields are only updated after
					// this line.
					Log.d("DeviceMonitor", "Battery status " + batteryStatus + " level " + batteryLevel);
				}
				batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				// A missing extra is recorded as 0.
				batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			}

		}
	}
	
}
