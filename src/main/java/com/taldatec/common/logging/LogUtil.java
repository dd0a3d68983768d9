/*
 * Logging helpers over android.util.Log that emit only when AppConfig.DEBUG is set, plus
 * appendToFile, which writes regardless of that flag. appendToFile appends one timestamped line,
 * tagged with the process id, to a named file in the app's external cache directory.
 */
package com.taldatec.common.logging;

import android.util.Log;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.file.FileUtils;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.ExternalStorage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtil {

    /**
     * Created lazily and touched only inside the synchronized appendToFile, since SimpleDateFormat
     * is not thread-safe.
     */
    private static DateFormat dateFormat;

    public static void logDebug(String message) {
        if (AppConfig.DEBUG) {
            Log.d("MoboCommon", message);
        }
    }

    public static void logDebugTagged(String tag, String message) {
        if (AppConfig.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logErrorMsg(String message) {
        if (AppConfig.DEBUG) {
            Log.e("MoboCommon", message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (AppConfig.DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (AppConfig.DEBUG) {
            Log.w(tag, message);
        }
    }

    public static void logException(String tag, String message, Throwable tr) {
        if (AppConfig.DEBUG) {
            Log.e(tag, message, tr);
        }
    }

    public static void logErrorTagged(String tag, String message) {
        if (AppConfig.DEBUG) {
            Log.e(tag, message);
        }
    }

    /**
     * Static synchronized, so concurrent callers write whole lines one at a time. Returns false
     * when external storage isn't writable or there is no external cache dir; otherwise it returns
     * true once FileUtils.write has been called, without checking that call's outcome.
     */
    public static synchronized boolean appendToFile(String fileName, String message) {
        if (ExternalStorage.isWritable()) {
            File externalCacheDir = AppContext.get().getExternalCacheDir();
            if (externalCacheDir != null) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
                String dateTime = dateFormat.format(new Date());
                StringBuilder builder = new StringBuilder();
                // Each line reads timestamp, the pid in brackets, a tab, the message and a
                // newline.
                builder.append(dateTime).append("[").append(android.os.Process.myPid())
                        .append("]").append("\t");
                builder.append(message).append("\n");
                FileUtils.write(externalCacheDir.getPath() + "/" + fileName, builder.toString(), true);
                return true;
            }
        }
        return false;
    }
}
