/*
 * Generic share that opens the system chooser with a plain-text ACTION_SEND intent instead of
 * posting through SocialManager. start is overridden without calling post(), so no progress is
 * shown, no callbacks arrive and the listener is never called.
 */
package com.obmeria.moviehunter.share;

import android.app.Activity;
import android.content.Intent;

import com.taldatec.common.app.Navigator;
import com.taldatec.common.logging.LogUtil;

class CommonShare extends AbstractShare {

    private static final String TAG = CommonShare.class.getSimpleName();

    @Override
    public void start(Activity activity, ShareInfo info, SocialManager manager, ShareListener listener) {
        LogUtil.logDebugTagged(TAG, "common share");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, info.getTitle());
        // The text is the Twitter message, a space, then the Twitter link; ShareDialogController's
        // canShare makes sure twitterInfo is not null.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                info.getTwitterInfo().getMessage() + " " + info.getTwitterInfo().getLink());
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Navigator.startActivity(activity, Intent.createChooser(shareIntent, info.getTitle()));
    }

    @Override
    public int getShareType() {
        return ShareUtils.SHR_MORE;
    }
}
