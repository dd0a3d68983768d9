/*
 * Turns orientation changes from an OrientationMonitor into full-screen calls on an
 * OrientationListener. start creates and starts one monitor, and repeated starts do nothing until
 * stop stops and drops it. After that, start builds a fresh monitor.
 */
package com.obmeria.playerlibrary;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.monitor.OrientationMonitor;

public class ScreenOrientationController {
    private static final String TAG = "ScreenOrientationController";
    private Context context;
    private OrientationListener controller;
    private final OrientationMonitor.OrientationListener orientationListener = new OrientationMonitor.OrientationListener() {
        @Override
        public void onOrientationChanged(int previousOrientation, int currentOrientation) {
            // 0 exits full screen; 1 and 3 set landscape or reverse landscape before calling
            // enterFullScreen; 2 and any other value change nothing.
            switch (currentOrientation) {
                case 0:
                    controller.exitFullScreen();
                    break;
                case 1:
                    controller.setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    controller.enterFullScreen();
                    break;
                case 2:
                    break;
                case 3:
                    controller.setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    controller.enterFullScreen();
                    break;
            }
        }
    };
    private OrientationMonitor orientationMonitor;

    /**
     * The listener must be non-null before start, since every handled orientation calls it without
     * a check.
     */
    public ScreenOrientationController(Context context, OrientationListener controller) {
        this.context = context;
        this.controller = controller;
    }

    public void start() {
        LogUtil.logDebugTagged(TAG, "start");
        if (orientationMonitor == null) {
            orientationMonitor = new OrientationMonitor(context);
            orientationMonitor.start(orientationListener);
        }
    }

    public void stop() {
        LogUtil.logDebugTagged(TAG, "stop");
        if (orientationMonitor != null) {
            orientationMonitor.stop();
            orientationMonitor = null;
        }
    }
}
