/*
 * Bottom dialog that offers Facebook and Twitter sign-in. Tapping either button closes the dialog,
 * asks the shared SocialManager to log in with this dialog as the completion listener, and records
 * which network was chosen. The result comes back through onLoginSuccess or onError. On success
 * the profile page is flagged for refresh and the optional LoginListener is told; on failure a
 * short toast is shown.
 */
package com.obmeria.moviehunter.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.FullScreenBottomDialog;
import com.obmeria.moviehunter.share.ShareUtils;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.ui.profile.RefreshState;

/**
 * 用户未登录时够造的对话框
 */
public class LoginGuideDialog extends FullScreenBottomDialog implements View.OnClickListener,
        OnLoginCompleteListener {

    private static final String TAG = LoginGuideDialog.class.getSimpleName();

    /**
     * Supplied by the caller and used only in onClick; initView only wires click handlers, so
     * assigning this after initView still happens before any click can arrive.
     */
    private SocialManager socialLogin;
    /**
     * Set through setListener; stays null if that is never called.
     */
    private LoginListener listener;

    /**
     * 用于登陆完成的触发
     */
    public interface LoginListener {
        void onLoginSuccess();
    }

    public LoginGuideDialog(Context context, SocialManager socialLogin) {
        super(context);
        initView(context);

        this.socialLogin = socialLogin;
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_login_guide, null);
        setContentView(view);
        view.findViewById(R.id.facebook_btn).setOnClickListener(this);
        view.findViewById(R.id.twitter_btn).setOnClickListener(this);
    }

    /**
     * Success callback from OnLoginCompleteListener. The profile refresh flag is set before the listener runs, so the
     * listener already sees it. The listener may be null.
     */
    @Override
    public void onLoginSuccess(int socialNetworkID) {
        LogUtil.logDebugTagged(TAG, "login Success");

        // 标记个人中心需要刷新
        RefreshState.setNeedRefresh(true);
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String message, Object data) {
        // Failure path of the login started in onClick: the details go only to the debug log, and
        // the user sees only the generic failure toast.
        LogUtil.logDebugTagged(TAG, "socialNetworkID : " + socialNetworkID + ", requestID : " + requestID + ", msg : " + message);
        Toast.makeText(getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();

    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the login starts, so it is gone whichever button was hit
        // and whatever the login result turns out to be.
        dismiss();
        switch (view.getId()) {
            case R.id.facebook_btn:
                socialLogin.login(ShareUtils.SHR_FACEBOOK, this, true);
                StatCore.recordEventValue("login_click_status", "facebook");
                break;
            case R.id.twitter_btn:
                socialLogin.login(ShareUtils.SHR_TWITTER, this, true);
                StatCore.recordEventValue("login_click_status", "twitter");
                break;
        }
    }
}
