/*
 * Shows the share dialog and starts the chosen share. share() first checks that the activity is
 * alive and that the share data and SocialManager are present, then shows a dialog built on first
 * use. A button click maps the view id to a ShareUtils type, gets the provider from ShareManager,
 * starts it with this controller's activity, data, manager and listener, and hides the dialog.
 * setShareInfo must come before share(), or canShare refuses.
 */
package com.obmeria.moviehunter.share;

import android.app.Activity;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.ui.detail.ShareDialog;

public class ShareDialogController {

    private static final String TAG = ShareDialogController.class.getSimpleName();

    private Activity activity;

    private ShareInfo shareInfo;

    private ShareListener listener;

    private ShareDialog dialog;

    private SocialManager socialNetworksManager;

    private ShareProvider currentShare;

    public ShareDialogController(Activity activity, SocialManager socialNetworksManager, ShareListener listener) {
        this.activity = activity;
        this.socialNetworksManager = socialNetworksManager;
        this.listener = listener;
    }

    public void share() {
        LogUtil.logDebugTagged(TAG, "share!");
        if (canShare()) {
            showDialog();
        }
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * An unknown view id leaves shareType at -1, which ShareManager cannot map, so shareWith only
     * logs; the dialog is hidden either way.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int shareType = -1;
            switch (v.getId()) {
                case R.id.facebook_btn:
                    shareType = ShareUtils.SHR_FACEBOOK;
                    break;

                case R.id.twitter_btn:
                    shareType = ShareUtils.SHR_TWITTER;
                    break;

                case R.id.more_btn:
                    shareType = ShareUtils.SHR_MORE;
                    break;
                default:
                    break;
            }
            shareWith(shareType);
            hideDialog();
        }
    };

    private void shareWith(int shareType) {
        // The event is logged before the lookup, so a type that cannot be found is still counted.
        StatCore.logEvent("share_type", shareType);
        currentShare = ShareManager.getInstance().findShareByType(shareType);
        if (currentShare != null) {
            currentShare.start(activity, shareInfo, socialNetworksManager, listener);
        } else {
            CommonUtils.logMessage("can't find share imp!  share type : " + shareType);
        }
    }

    /**
     * The dialog gets shareInfo only when it is first built. A later setShareInfo changes what
     * start() receives but does not rebuild the dialog.
     */
    private void showDialog() {
        LogUtil.logDebugTagged(TAG, "show share ui");
        if (dialog == null) {
            dialog = new ShareDialog(activity, shareInfo, clickListener);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * || stops at the first true result, so the getter checks run only after the shareInfo check
     * returned false.
     */
    private boolean canShare() {
        boolean canShare = true;
        if (activity.isFinishing()) {
            canShare = false;
            CommonUtils.logMessage("activity is finishing, can't share");
        } else if (CommonUtils.checkNullAndLog(shareInfo,
                "mShareInfo is null,can't share")
                || CommonUtils.checkNullAndLog(shareInfo.getFacebookInfo(),
                "facebook share info is null") || CommonUtils.checkNullAndLog(
                shareInfo.getTwitterInfo(),
                "twitter share info is null")
                || CommonUtils.checkNullAndLog(socialNetworksManager,
                "socialNetworksManager is null")) {
            canShare = false;
        }
        return canShare;
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
