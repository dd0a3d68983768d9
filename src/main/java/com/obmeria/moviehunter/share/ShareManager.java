/*
 * Lazily created singleton that maps each ShareUtils type to a ShareProvider. registerShares fills
 * the type-to-class table at construction. findShareByType returns the instance kept for a type,
 * building it by reflection on first request, and remembers the last one returned so repeated
 * requests for that type skip the lookup. Providers are therefore reused across shares.
 */
package com.obmeria.moviehunter.share;

import android.util.SparseArray;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.share.facebook.FacebookShare;
import com.obmeria.moviehunter.share.twitter.TwitterShare;

class ShareManager {

    private static final String TAG = ShareManager.class.getSimpleName();

    /**
     * volatile lets the unlocked check in getInstance see a fully constructed instance.
     */
    private static volatile ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private ShareProvider currentShare;

    private SparseArray<ShareProvider> instances = new SparseArray<ShareProvider>();

    private SparseArray<Class<? extends ShareProvider>> shareClasses = new SparseArray<Class<? extends ShareProvider>>();

    private static int typeCount;

    private ShareManager() {
        registerShares();
    }

    /**
     * Creates a new share instance for the given type.
     *
     * @param shareType {@link ShareUtils#SHR_FACEBOOK},{@link ShareUtils#SHR_TWITTER}...
     * @return {@link ShareProvider}
     */
    private ShareProvider createShare(int shareType) {
        Class<? extends ShareProvider> clazz = shareClasses.get(shareType);
        if (clazz != null) {
            try {
                // Needs an accessible no-argument constructor; if construction fails, the error is
                // printed and null is returned.
                return clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.logMessage("share type is wrong : " + shareType);
        }
        return null;
    }

    /**
     * Registers the {@link ShareProvider} implementation class for each share type.
     */
    private void registerShares() {
        shareClasses.put(ShareUtils.SHR_FACEBOOK, FacebookShare.class);
        shareClasses.put(ShareUtils.SHR_TWITTER, TwitterShare.class);
        shareClasses.put(ShareUtils.SHR_MORE, CommonShare.class);

        typeCount = shareClasses.size();
    }

    /**
     * Returns the share kept in memory for the type,
     * creating a new one if none exists yet.
     */
    public ShareProvider findShareByType(int shareType) {
        LogUtil.logDebugTagged(TAG, "findShareByType : " + shareType);
        // Fast path when the same type is asked for again.
        if (currentShare == null || currentShare.getShareType() != shareType) {
            currentShare = instances.get(shareType);
            if (currentShare == null) {
                currentShare = createShare(shareType);
                // A failed creation is not stored, so the next call tries again.
                if (currentShare != null) instances.put(shareType, currentShare);
            }
        }
        return currentShare;
    }

}
