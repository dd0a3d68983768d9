/*
 * Base activity that logs push-notification opens from its launch extras, shows or hides a snack
 * bar as the network state changes, and keeps a history entry for each screen. onCreate reads the
 * intent and pushes the history entry, and onDestroy pops the same entry. Subclasses must call
 * initViews after their layout is set, so the snack bar is found and the current network state is
 * applied once. It also passes start, resume, pause and stop to CrabSDK and StatSdkHelper.
 */
package com.obmeria.moviehunter.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.crabsdk.CrabSDK;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkManager;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.base.SuperActivity;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.view.widget.LoadStatusView;
import com.obmeria.moviehunter.common.view.widget.SnackBarView;
import com.obmeria.moviehunter.stat.StatSdkHelper;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;

public class BaseActivity extends SuperActivity implements PageCallback {
    protected SnackBarView snackBar;

    protected int startedBy;
    protected int startResId;

    /**
     * Built when the activity is constructed, from the simple class name and hashCode, for example
     * "VideoDetailActivity:12345". Two open copies of the same screen therefore get separate
     * labels in most cases.
     */
    private final HistoryEntry historyEntry =
            new HistoryEntry(getClass().getSimpleName() + ":" + hashCode());


    /**
     * Called from both onCreate and onNewIntent, so these fields always reflect the latest intent.
     * A missing extra gives -1. A null intent leaves the previous values in place.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            startedBy = intent.getIntExtra("start_by_who", -1);
            startResId = intent.getIntExtra("start_by_res_id", -1);

            // 1002: started from a push notification
            if (startedBy == 1002) {
                StatCore.logEvent("notif_push_click");
                // The notifications put the push message id as an int; -1 when absent.
                StatCore.logEvent("notif_push_click_" + startResId);

                // The extra play events are logged only when the screen the push opened is the
                // video detail page.
                if (this instanceof VideoDetailActivity) {
                    StatCore.logEvent("notif_push_play");
                    StatCore.logEvent("notif_push_play_" + startResId);
                }
            }
        }
    }

    /**
     * The runnable keeps the value it was posted with, so quick on/off changes take effect in the
     * order posted. For example, a disconnect followed by a reconnect shows the bar for 1 second
     * and then dismisses it, about 500 ms after each change.
     */
    protected void onNetworkStateChanged(final boolean connected) {
        LogUtil.logDebugTagged("BaseActivity", "network is connected:" + connected);
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    dismissSnackBar();
                } else {
                    showSnackBar(1);
                }
            }
        }, 500);

    }

    /**
     * Does nothing until initViews has found the snack bar, so calls made before that are dropped.
     */
    public void showSnackBar(int showSeconds) {
        if (snackBar != null) {
            snackBar.show(showSeconds);
        }
    }

    /**
     * The snack bar must be in the layout with id snack_bar, or every snack bar call becomes a
     * no-op.
     */
    protected void initViews() {
        snackBar = (SnackBarView) findView(R.id.snack_bar);
        onNetworkStateChanged(NetworkManager.getInstance(this).isNetworkConnected());
        // Later changes arrive through onNetworkConnected and onNetworkDisconnected.
        registerForeground();
    }

    @Override
    public void onNetworkConnected(int networkType) {
        onNetworkStateChanged(true);
    }

    @Override
    public void onNetworkDisconnected(int networkType) {
        onNetworkStateChanged(false);
    }

    /**
     * The overlay's retry reloads the page through refreshPage, which screens with a loading
     * overlay override.
     */
    @Override
    public void onRetry() {
        refreshPage();
    }

    /**
     * Passes this activity as the PageCallback, so a retry on the overlay reaches onRetry.
     */
    public void initLoading(View contentView) {
        setPageView(new LoadStatusView(this), contentView, this);
    }

    public SnackBarView getSnackBar() {
        return snackBar;
    }

    protected void dismissSnackBar() {
        if (snackBar != null) {
            snackBar.dismiss();
        }
    }


    public HistoryEntry getHistoryEntry() {
        return this.historyEntry;
    }

    public HistoryEntry.Label getHistoryLabel() {
        return this.historyEntry.getLabel();
    }



    /**
     * A fragment added under this tag gets the results this activity receives as well. Without
     * this, it would never see them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("socialnetwork_fragment_tag");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The intent is read before the history entry is set up, so push events are logged even when
     * tracking is off. The entry's URL is the page name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
        this.getHistoryEntry().setUrl(this.getPageName());
        if(isEventTrackingEnabled()) {
            HistoryManager.getInstance().push(this.historyEntry);
            HistoryManager.getInstance().tidy();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must check the same flag as onCreate. A subclass whose isEventTrackingEnabled
        // changes its answer in between would push without popping, or pop an entry it never
        // pushed.
        if(isEventTrackingEnabled()) {
            HistoryManager.getInstance().pop(this.historyEntry);
            HistoryManager.getInstance().tidy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrabSDK.onPause(this);
    }

    /**
     * CrabSDK is told before super.onResume, the mirror image of onPause, which calls it after
     * super.onPause.
     */
    @Override
    protected void onResume() {
        CrabSDK.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Attached here and released in onStop, so StatSdkHelper holds this activity only while it
        // is started.
        super.onStart();
        StatSdkHelper.attachContext(this);
        CrabSDK.doActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatSdkHelper.release(this);
        CrabSDK.doActivityStop(this);
    }








    /**
     * Used as the history entry's URL. Override it to give a screen a different history name.
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Return false to keep the screen off the history stack. It must return the same value in
     * onCreate and onDestroy.
     */
    protected boolean isEventTrackingEnabled() {
        return true;
    }
}
