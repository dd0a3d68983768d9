/*
 * Static helpers that start an activity by class or by intent. They report success as a boolean
 * and log any exception instead of throwing.
 */
package com.taldatec.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taldatec.common.logging.LogUtil;

/**
 * Starts activities without letting a missing target crash the caller.
 */
public class Navigator {

    public static boolean startActivity(Context context, Class<?> activityClass) {
        return startActivity(context, new Intent(context, activityClass));
    }

    /**
     * Returns false when no activity can handle the intent. A context that is not an activity
     * starts it in a new task.
     */
    public static boolean startActivity(Context context, Intent intent) {
        // A non-activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK.
        // The flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.logException("Navigator", "startActivity failed: " + intent, e);
            return false;
        }
    }

}
