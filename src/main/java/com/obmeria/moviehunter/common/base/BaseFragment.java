/*
 * Base fragment that pushes its history entry when its page is shown and pops it when the page is
 * hidden, unlike the activity, which ties this to create and destroy. Network changes set the
 * availability on the page view, not on the snack bar. Subclasses supply initData, setupViews and
 * ensureLazyInit, and call initViews after their layout exists.
 */
package com.obmeria.moviehunter.common.base;

import android.os.Bundle;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkManager;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.view.widget.LoadStatusView;
import com.obmeria.moviehunter.common.view.widget.SnackBarView;

public abstract class BaseFragment extends com.taldatec.common.base.BaseFragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected final HistoryEntry historyEntry;
    protected SnackBarView snackBar;



    /**
     * pageView comes from the superclass and stays null until attachPageView runs, so a change
     * before initLoading is logged and then ignored.
     */
    private void setNetworkAvailable(boolean available) {
        LogUtil.logDebugTagged(TAG, "network is connected:" + available);

        if (pageView != null) {
            pageView.setNetworkAvailable(available);
        }
    }


    /**
     * The entry is made in the constructor, so it already exists when onCreate sets its URL.
     */
    public BaseFragment() {
        this.historyEntry = new HistoryEntry(this.getClass().getSimpleName() + ":" + hashCode());
    }


    /**
     * Unlike the activity version, no retry callback is passed here.
     */
    public void initLoading(View contentView) {
        attachPageView(new LoadStatusView(this), contentView);
    }

    @Override
    public void onNetworkConnected(int type) {
        setNetworkAvailable(true);
    }

    @Override
    public void onNetworkDisconnected(int type) {
        setNetworkAvailable(false);
    }

    public void showSnackBar(int showSeconds) {
        if (snackBar != null) {
            snackBar.show(showSeconds);
        }
    }

    @Override
    public void onPageShow() {
        // Paired with the pop in onPageHide, so the entry follows visibility. The two calls must
        // stay paired.
        HistoryManager.getInstance().push(this.historyEntry);
        HistoryManager.getInstance().tidy();
    }

    @Override
    public void onPageHide() {
        HistoryManager.getInstance().pop(this.historyEntry);
        HistoryManager.getInstance().tidy();
    }




    protected abstract void initData();

    protected abstract void setupViews();

    protected abstract void ensureLazyInit();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getHistoryEntry().setUrl(this.getPageName());
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    protected void initViews() {
        snackBar = (SnackBarView) findView(R.id.snack_bar);
        // Applies the state once. Later changes come through onNetworkConnected and
        // onNetworkDisconnected.
        setNetworkAvailable(NetworkManager.getInstance(activity).isNetworkConnected());
    }

    protected void hideSnackBar() {
        // Dismisses only a bar that is showing, so calling this repeatedly is harmless.
        if (snackBar != null && snackBar.isShown()) {
            snackBar.dismiss();
        }
    }

    public HistoryEntry getHistoryEntry() {
        return this.historyEntry;
    }

    public HistoryEntry.Label getHistoryLabel() {
        return this.historyEntry.getLabel();
    }

    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

}
