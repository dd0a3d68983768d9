/*
 * Static, process-wide flags for the profile screens. refreshProfile makes LoginProfileFragment
 * reload on resume, and needRefresh makes ProfileFragment choose its child again on resume. Each
 * reader clears its flag after acting.
 */
package com.obmeria.moviehunter.ui.profile;

import com.taldatec.common.logging.LogUtil;

public class RefreshState {
    private static boolean refreshProfile;

    private static boolean needRefresh;

    private static final String TAG = RefreshState.class.getSimpleName();

    public static void setRefreshProfile(boolean refresh) {
        LogUtil.logDebugTagged(TAG, "setRefreshProfileStatus==" + refresh);
        refreshProfile = refresh;
    }

    public static boolean isRefreshProfile() {
        return refreshProfile;
    }

    public static void setNeedRefresh(boolean needed) {
        needRefresh = needed;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }
}
