/*
 * Turns raw rotation degrees from an OrientationEventListener into one of four orientation codes,
 * and reports changes to a listener after a 250 ms settle period. handleDegree updates the current
 * code. A main-looper message later compares it with the last reported code, so the listener runs
 * on the main thread. start enables the sensor listener, and stop disables it and clears the
 * callback.
 */
package com.taldatec.common.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;

import com.taldatec.common.logging.LogUtil;

public class OrientationMonitor {
	
	private static final int MSG_ORIENTATION_CHANGED = 1000;

	private Context context;
	
	private OrientationEventListener orientationListener;
	
	private OrientationListener listener;
	
	private int degree = -1;
	
	private int orientation = -1;
	
	/**
	 * This is the last reported code and only the handler updates it. It stays -1 until the first
	 * report, so the first callback receives -1 as the old orientation.
	 */
	private int lastOrientation = -1;
	
	private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ORIENTATION_CHANGED:
            	// A flip that returns to the reported code within the delay produces no callback.
            	if (lastOrientation != orientation) {
            		notifyOrientationChanged(lastOrientation, orientation);
            		lastOrientation = orientation;
            	}
                break;
            default:
                break;
            }
        }
    };
	
	public OrientationMonitor(Context c) {
		this.context = c;
	}
	
	private void handleDegree(int degree) {
		this.degree = degree;
		int newOrientation;
		// angles outside the four ranges keep the current orientation
		if (degree <= 345 && degree >= 15) {
			// Readings of 76–104 degrees give 3, 166–194 give 2, 256–284 give 1, and 346–14 give 0
			// through the else branch. For example, 90 yields 3, while 50 reaches the return.
			if (degree > 75 && degree < 105) {
				newOrientation = 3;
			} else if (degree > 165 && degree < 195) {
				newOrientation = 2;
			} else if (degree > 255 && degree < 285) {
				newOrientation = 1;
			} else {
				return;
			}
		} else {
			newOrientation = 0;
		}
		// The first valid reading only seeds the state and notifies no one.
		if (this.orientation == -1) {
			this.orientation = newOrientation;
			LogUtil.logDebugTagged("ScreenOrientationMonitor", "initValue degree=" + degree + " orientation=" + newOrientation);
		} else {
			if (this.orientation != newOrientation) {
				this.orientation = newOrientation;
				// Each new change cancels the pending message and restarts the 250 ms wait.
				handler.removeMessages(MSG_ORIENTATION_CHANGED);
				Message msg = handler.obtainMessage(MSG_ORIENTATION_CHANGED);
				handler.sendMessageDelayed(msg, 250);
			}
		}
	}
	
	private void notifyOrientationChanged(int oldOrientation, int newOrientation) {
		LogUtil.logDebugTagged("ScreenOrientationMonitor", "onOrientationChanged, " +
				"oldOrientation=" + oldOrientation + " newOrientation=" + newOrientation);
		if (listener != null) {
			listener.onOrientationChanged(oldOrientation, newOrientation);
		}
	}
	
	public void stop() {
		LogUtil.logDebugTagged("ScreenOrientationMonitor", "destroy");
		// A message still pending after stop finds a null listener and is only logged.
		listener = null;
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	public void start(OrientationListener listener) {
		LogUtil.logDebugTagged("ScreenOrientationMonitor", "begin");
		this.listener = listener;
		// Calling start again only swaps the callback and keeps the sensor listener that is
		// already enabled.
		if (orientationListener == null) {
			orientationListener = new OrientationEventListener(context) {
				
				@Override
				public void onOrientationChanged(int orientation) {
					// ORIENTATION_UNKNOWN arrives when the device lies flat, and it is dropped.
					if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
						handleDegree(orientation);
					}
				}
			};
			orientationListener.enable();
		}
	}
	
	public interface OrientationListener {
		
		public void onOrientationChanged(int oldOrientation, int newOrientation);
		
	}
	
}
