/*
 * Measures and clears the app's cache for the settings screen. queryPackageSize reports a
 * formatted size to the registered CacheListener. From API 26 it sums the cache directory's files
 * on the calling thread; before that it reflectively calls PackageManager's getPackageSizeInfo and
 * reports from StatsObserver's callback. deleteDir removes a file or directory tree and returns
 * whether every deletion succeeded.
 */
package com.obmeria.moviehunter.ui.setting;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.moviehunter.common.format.FileSizes;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingCacheManager {

    private static final String TAG = SettingCacheManager.class.getSimpleName();
    private CacheListener listener = null;
    private Context context;

    public SettingCacheManager(Context app, View cacheTxtView) {
        this.context = app;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public void queryPackageSize(String pkgName) {
        // From API 26 the hidden size call is refused; there the cache directory is measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no listener the measured size is dropped; on this path the listener runs inside
            // the call.
            if (listener != null) {
                listener.onCacheSizeChanged(FileSizes.formatFileSize(dirSize(context.getCacheDir())));
            }
            return;
        }
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        try {
            Method getPackageSizeInfo = PackageManager.class
                    .getDeclaredMethod("getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
            // The size arrives later in StatsObserver. If the reflection fails, no callback
            // happens and the shown size is left unchanged.
            getPackageSizeInfo.invoke(pm, pkgName, new StatsObserver());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // ignore
        } catch (InvocationTargetException e) {
            // ignore
        }
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        public StatsObserver() {
        }

        @Override
        public void onGetStatsCompleted(final PackageStats pStats,
                                        boolean succeeded) {
            // Only a successful, non-null result with a listener still set is reported, and
            // pStats.cacheSize is formatted the same way as on the API 26 path.
            if (succeeded && pStats != null && listener != null) {
                long cacheSize = pStats.cacheSize;

                LogUtil.logDebugTagged(TAG, "onGetStatsCompleted："
                        + cacheSize);
                listener.onCacheSizeChanged(FileSizes.formatFileSize(cacheSize));
            }
        }
    }

    /**
     * Depth-first: children are deleted first, and the first failure returns false at once,
     * leaving the rest in place. Then dir itself is deleted, so for getCacheDir the directory goes
     * too. A null dir returns false.
     */
    public boolean deleteDir(File dir) {
        LogUtil.logDebugTagged(TAG, "deleteDir=="+dir);
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();
    }

    private long dirSize(File file) {
        // Files add their length. listFiles returns null for plain files, so only directories
        // recurse.
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    public interface CacheListener {
        void onCacheSizeChanged(String size);
    }
}
