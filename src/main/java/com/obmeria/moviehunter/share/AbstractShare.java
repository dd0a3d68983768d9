/*
 * Base flow for one share attempt. start stores the activity, share data, SocialManager and
 * listener, then post() shows progress and calls requestAction with this object as the callback.
 * The network's callbacks lead to onShareSuccess or onShareFailed, which hide progress, show a
 * toast, log stats, notify the listener and release all references; onLoginSuccess posts again.
 * ShareManager keeps one instance per type, so the same object serves every share of that type,
 * and start overwrites its fields each time.
 */
package com.obmeria.moviehunter.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.widget.CustomDialog;

public abstract class AbstractShare implements OnLoginCompleteListener, OnPostingCompleteListener, ShareProvider, ShareListener {

    private static final String TAG = AbstractShare.class.getSimpleName();

    protected Activity activity;

    protected ShareInfo info;

    protected SocialManager manager;

    protected ShareListener listener;

    private CustomDialog progressDialog;

    /**
     * The fields must be set before post(), which reads activity, manager and listener-facing
     * state.
     */
    @Override
    public void start(Activity activity, ShareInfo info, SocialManager manager, ShareListener listener) {
        LogUtil.logDebugTagged(TAG, "start");
        this.info = info;
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;

        post();
    }

    /**
     * release() runs after the listener is notified, so the listener reference is still set when
     * it is called. A late callback after release() (e.g. after the timeout) is ignored.
     */
    @Override
    public void onShareSuccess(int socialNetworkID) {
        if (activity == null) return;
        hideProgress();
        showToast(activity.getString(R.string.share_success));
        StatCore.logEvent("share_success_count", getStatsId());
        if (listener != null) {
            listener.onShareSuccess(socialNetworkID);
        }
        release();
    }

    @Override
    public void onShareFailed(int socialNetworkID, String description) {
        // The listener receives getShareType() rather than the incoming id. The reason is logged
        // with the stats id, e.g. "0,Share Timeout!" under the default id.
        if (activity == null) return;
        hideProgress();
        showToast(activity.getString(R.string.share_failed));
        StatCore.logEvent("share_failed_count", getStatsId());
        StatCore.logEventDetail("share_failed_reason", getStatsId() + "," + description);
        if (listener != null) {
            listener.onShareFailed(getShareType(), description);
        }
        release();
    }

    /**
     * The network id is dropped, so the share type is reported in its place.
     */
    @Override
    public void onPostSuccessfully(int socialNetworkID) {
        Log.d(TAG, "post success");
        onShareSuccess(getShareType());
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
        Log.d(TAG, "socialNetworkID : " + socialNetworkID + ",requestID : " + requestID + ",msg : " + errorMessage);
        onShareFailed(getShareType(), errorMessage);
    }

    /**
     * Login completion retries the post.
     */
    @Override
    public void onLoginSuccess(int socialNetworkID) {
        Log.d(TAG, "socialNetworkID:" + socialNetworkID + " login success");
        post();
    }

    /**
     * getStatsId() also serves as the request id passed to requestAction and, on timeout, to
     * cancelRequests.
     */
    protected void post() {
        LogUtil.logDebugTagged(TAG, "postMessageToSocialNetwork");
        showProgress();
        manager.requestAction(getStatsId(), getExtras(), getMessage(), this);
    }

    protected int getStatsId() {
        return 0;
    }

    protected String getMessage() {
        return null;
    }

    protected boolean needsLogin() {
        return false;
    }

    protected void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    protected Bundle getExtras() {
        return new Bundle();
    }

    /**
     * Clears every per-attempt reference, so the cached instance holds no activity between shares;
     * the Twitter dialog is rebuilt on the next attempt.
     */
    public void release() {
        LogUtil.logDebugTagged(TAG, "release");
        manager = null;
        listener = null;
        activity = null;
        progressDialog = null;
    }

    private void showProgress() {
        // Progress dialog and timeout are used for Twitter shares only
        if (getShareType() == ShareUtils.SHR_TWITTER) {
            if (progressDialog == null) {
                progressDialog = new CustomDialog(activity, 2);
                progressDialog.setTitle(R.string.loading_dialog_txt)
                        .setCancelable(false);
            }
            progressDialog.show();
            // Unless hideProgress removes it first, the timeout fires after 30,000 ms.
            timeoutHandler.sendEmptyMessageDelayed(MSG_SHARE_TIMEOUT, 30 * 1000);
        }
    }

    /**
     * Runs on both outcomes; removing the message keeps a pending timeout from reporting a second
     * result.
     */
    private void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
        timeoutHandler.removeMessages(MSG_SHARE_TIMEOUT);
    }

    private static final int MSG_SHARE_TIMEOUT = 1;
    /**
     * Bound to the main looper, so the timeout path runs on the UI thread, where the dialog and
     * toast are used.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_TIMEOUT:
                    LogUtil.logDebugTagged(TAG, "share timeout");
                    // The network's pending requests for this stats id are dropped before the
                    // failure is reported.
                    manager.cancelRequests(getStatsId());
                    onShareFailed(getShareType(), "Share Timeout!");
                    break;
            }
        }
    };

}
