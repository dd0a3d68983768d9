/*
 * Base fragment that pairs onLazyInit and onLazyRelease with its lifecycle and paging, reports
 * visibility changes as onPageShow and onPageHide, and shows network availability on an attached
 * PageView. Non-tab pages initialise in onCreateView, while tab pages wait for enterPage;
 * leavePage, onDestroyView and onDestroy release. Visibility comes from setUserVisibleHint, which
 * is acted on only while the view exists, plus checks made when the view is created and destroyed.
 * setLazyLoad and setTabPage must be called before onCreateView, and attachPageView registers for
 * network callbacks that onDestroyView removes again.
 */
package com.taldatec.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkManager;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.common.ui.page.PageView;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.Preconditions;

public abstract class BaseFragment extends Fragment implements NetworkManager.NetworkListener, PageCallback {

    protected View rootView;
    protected Activity activity;
    protected PageView pageView;

    /**
     * Cleared in onDestroyView, so enter counts and the started flag cover one view lifetime only.
     */
    private PageState pageState = new PageState();

    /**
     * True until onCreateView and again after onDestroyView; setLazyLoad and setTabPage throw
     * while it is false.
     */
    private boolean canSetFeatures = true;

    // 可以懒加载
    private boolean lazyLoad;

    // 当前Fragment是ViewPager的页面标志
    private boolean tabPage;

    /**
     * Reset in onCreateView and released in onDestroyView, so its tasks last one view lifetime.
     */
    private final ReleaseManager pendingTasks = new ReleaseManager();

    // 已注册网络状态监听
    private boolean registered;

    // 是否已初始化了业务数据（目的：可以懒加载）
    private boolean lazyInitDone;

    // Fragment是否可见
    private boolean viewCreated;
    /**
     * Last state reported through onPageShow or onPageHide, so each change is reported only once.
     */
    private boolean pageVisible;

    public BaseFragment() {
    }

    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        // rootView must be set by the subclass first; the cast is unchecked, so a wrong type fails
        // where the caller uses the result.
        Preconditions.check(rootView != null,"Must set mRoot as Fragment root view!");

        return (T) rootView.findViewById(id);
    }

    /**
     * Passes the busy flag to onLoadFinish; with no page view attached this does nothing.
     */
    public void setPageBusy(boolean isBusy) {
        if (pageView != null) {
            pageView.onLoadFinish(isBusy);
        }
    }

    @Override
    public void onRetry() {
    }

    /**
     * Page翻页相关：页面变成前端页面状态
     */
    public void onPageShow() {
    }

    public void startLoading() {
        if (pageView != null) {
            pageView.onLoadStart();
        }
    }

    /**
     * Page翻页：页面变成后端状态
     */
    public void onPageHide() {

    }

    protected void onLazyInit() {

    }

    protected void onLazyRelease() {

    }

    @Override
    public void onNetworkDisconnected(int networkType) {
        // Network callbacks only switch the page view's availability display.
        setPageLoading(false);
    }

    @Override
    public void onNetworkSwitched(int oldType,int newType) {

    }

    @Override
    public void onNetworkConnected(int networkType) {
        setPageLoading(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    public void registerForeground() {
        if (!registered) {
            NetworkManager.getInstance(activity).addListener(this);
            registered = true;
        }
    }

    /**
     * With force false (onDestroy) the listener is removed but the flag stays true, so a later
     * registerForeground would not add it again; onDestroyView passes true so a recreated view can
     * register anew.
     */
    private void unregisterForeground(boolean force) {
        if (registered) {
            NetworkManager.getInstance(activity).removeListener(this);
            if (force)
                registered = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key keeps the current value, which setTabPage may already have set.
        if (savedInstanceState != null) {
            tabPage = savedInstanceState.getBoolean("state_is_tab_page",tabPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        // From here on features are locked; tab pages skip lazy init because enterPage runs it
        // when the page is selected.
        canSetFeatures = false;
        pendingTasks.reset();
        if (!tabPage) {
            ensureLazyInit();
        }
        pageState.setStarted();
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Does nothing if onDestroyView or leavePage already released the lazy data.
        releaseLazyInit();
        super.onDestroy();
        unregisterForeground(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the availability display, since network changes while paused may not have
        // reached it.
        setPageLoading(NetworkManager.getInstance(getActivity()).isNetworkConnected());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_is_tab_page",tabPage);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        markViewReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive before the view exists are handled by markViewReady; repeated hints
        // with the same value are ignored.
        if (!viewCreated || pageVisible == isVisibleToUser)
            return;

        if (isVisibleToUser) {
            pageVisible = true;
            onPageShow();
        } else {
            pageVisible = false;
            onPageHide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The hide notification runs first, then page state, lazy data, the network listener,
        // feature lock and pending tasks are cleared.
        markViewDestroyed();

        pageState.reset();
        releaseLazyInit();
        unregisterForeground(true);

        canSetFeatures = true;
        pendingTasks.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void enterPage() {
        if (AppConfig.DEBUG) {
            LogUtil.logDebugTagged("BaseFragment","enterPage: " + getClass().getSimpleName() + ":"
                    + hashCode());
        }

        // Each enter raises the enter count; lazy init runs only if it is not already done.
        pageState.enter();

        ensureLazyInit();
    }

    public void leavePage() {
        if (AppConfig.DEBUG) {
            LogUtil.logDebugTagged("BaseFragment","leavePage: " + getClass().getSimpleName() + ":"
                    + hashCode());
        }
        pageState.leave();

        // Releasing here means the next enterPage runs onLazyInit again.
        releaseLazyInit();
    }

    public void setLazyLoad(boolean lazyLoad) {
        if (!canSetFeatures) {
            throw new IllegalStateException("can not enable feature after fragment onCreateView");
        }

        this.lazyLoad = lazyLoad;
    }

    public void attachPageView(PageView pageView,View contentView) {
        this.pageView = pageView;
        // pageView must not be null, since it is used straight away.
        this.pageView.attach(contentView,this);
        // Regist network connection listener
        registerForeground();
    }

    private void setPageLoading(boolean loading) {
        // 页面状态显示
        if (pageView != null) {
            pageView.setNetworkAvailable(loading);
        }
    }

    public boolean canLoadPage() {
        // Example: a lazy tab page never entered gives false; after one enterPage it gives true
        // and stays true after leavePage, because the enter count stays above zero until
        // onDestroyView.
        return !lazyLoad || pageState.isActive();
    }

    public void setTabPage(boolean tabPage) {
        if (!canSetFeatures) {
            throw new IllegalStateException("can not enable feature after fragment onCreateView");
        }

        this.tabPage = tabPage;
    }

    public ReleaseManager getPendingTasks() {
        return pendingTasks;
    }

    /**
     * 是否是懒加载Tab中的Fragment第一次被激活
     */
    public boolean isFirstEnterLazy() {
        // True only for lazy pages that are started and entered exactly once; a second enterPage
        // makes the count 2 and the result false.
        return lazyLoad && pageState.isFirstEnter();
    }

    private void markViewReady() {
        // 根据当前Fragment可见状态做适当的通知
        boolean pageVisible = getUserVisibleHint();
        // Reports onPageShow for a hint that was set before the view existed; viewCreated is set
        // afterwards so later hint changes go through setUserVisibleHint.
        if (pageVisible && pageVisible != this.pageVisible) {
            this.pageVisible = true;
            onPageShow();
        }

        viewCreated = true;
    }

    private void markViewDestroyed() {
        // Cleared first so hint changes after this point are ignored until the view is created
        // again.
        viewCreated = false;

        // 根据当前Fragment可见状态做适当的通知
        boolean userVisible = getUserVisibleHint();
        if (userVisible && pageVisible) {
            pageVisible = false;
            onPageHide();
        }
    }

    private void ensureLazyInit() {
        // The flag makes onLazyInit and onLazyRelease strictly alternate, whichever lifecycle or
        // paging call triggers them.
        if (!lazyInitDone) {
            onLazyInit();
            lazyInitDone = true;
        }
    }

    protected void releaseLazyInit() {
        if (lazyInitDone) {
            onLazyRelease();
            lazyInitDone = false;
        }
    }

}
