/*
 * Hosts a vertical card list inside a swipe layout and acts as the View for a presenter. It
 * forwards user gestures (pull, reaching the bottom, retry) to the presenter and turns the
 * presenter's numeric states into header, footer and page feedback. onCreateView inflates the
 * layout, then initData creates the presenter and Params, then setupViews wires the adapter,
 * exposure, load-more and refresh from those Params, and finally loads through ensureLazyInit when
 * canLoadPage allows. Params carries request settings whose maps join folds into the inherited
 * urlParams and headers. The refreshing and refreshCancelled flags are shared by showPullState and
 * the refresh scroll listener, so a running pull is cancelled at most once.
 */
package com.obmeria.moviehunter.ui.cardlist;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.card.adapter.CardAdapter.ExposureListener;
import com.taldatec.card.adapter.CardRecycleAdapter;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.datasource.NetworkDataSource.RequestConfig;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.view.widget.ExposureRecyclerView;
import com.obmeria.moviehunter.common.view.widget.swipe.OnLoadMoreListener;
import com.obmeria.moviehunter.common.view.widget.swipe.OnRefreshListener;
import com.obmeria.moviehunter.common.view.widget.swipe.SwipeToLoadLayout;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.obmeria.moviehunter.ui.main.MainEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表Fragment基类。
 *
 * <p>主要实现数据的加载，显示界面的处理。
 * 界面会根据配置实现是否支持下拉刷新和底部加载更多。
 *
 */
public class CardListFragment extends BaseFragment implements  ExposureListener,
        OnLoadMoreListener, OnRefreshListener, CardListContract.View {
    private static final String TAG = CardListFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * A non-static inner class, so each Params instance is tied to the fragment that created it;
     * the flags below are read in setupViews and disableLoadMore.
     */
    public class Params extends RequestConfig{

        /**
         * 是否支持加载更多
         */
        public boolean loadMoreEnabled = true;
        /**
         * 是否支持刷新
         */
        public boolean refreshEnabled = false;
        /**
         * 是否支持曝光上报
         */
        public boolean exposureEnabled = true;
        /**
         * 是否自动加载跟多内容
         */
        public boolean autoLoadMore = true;

        /** The list's request URL. */
        public String url;
        /** Query parameters of the request. */
        public Map<String, String> requestParams;
        /** Extra request headers, such as log-ilabs. */
        public Map<String, String> extraParams;
        /** The log-* request headers. */
        public LinkedHashMap<String, String> logParams;

        /** Puts requestParams into urlParams, and extraParams and logParams into headers. */
        public void join() {
            // Duplicate keys are overwritten by later maps: logParams beats extraParams, which
            // beats existing headers, and requestParams beats existing urlParams.
            urlParams = merge(urlParams, requestParams);
            headers = merge(merge(headers, extraParams), logParams);
        }

        /**
         * Returns to unchanged when from is null, which may be null if both are. Otherwise it
         * copies from into to in place, or into a new HashMap when to is null. Example: to null,
         * from {a=1} gives a new map {a=1}.
         */
        private Map<String, String> merge(Map<String, String> to, Map<String, String> from) {
            if (from == null) {
                return to;
            }
            Map<String, String> map = to != null ? to : new HashMap<String, String>();
            map.putAll(from);
            return map;
        }
    }

    /** 滑动刷新布局 */
    protected SwipeToLoadLayout swipeLayout;
    /** 卡片列表 */
    protected ExposureRecyclerView recyclerView;

    /** 卡片适配器 */
    private CardRecycleAdapter adapter;
    /** 列表的布局类型管理 */
    private LinearLayoutManager layoutManager;
    /** 滑动是否正在刷新中 */
    private boolean refreshing = false;
    /** 下拉滑动的偏移量 */
    private int refreshOffset = -1;
    /** 是否已经取消刷新 */
    private boolean refreshCancelled = false;
    /** 页面数据加载 */
    private CardListContract.Presenter presenter;
    /** 页面的加载配置 */
    private Params params;

    /**
     * Must run before setupViews, which reads params and calls the presenter; onCreateView
     * keeps that order.
     */
    @Override
    protected void initData() {
        this.presenter = createPresenter();
        this.params = createParams();
        // Replaces the initial -1 with the pixel threshold that getScrollOffset is compared
        // against while a pull is running.
        this.refreshOffset = getResources().getDimensionPixelSize(R.dimen.refresh_final_offset);
    }

    @Override
    protected void setupViews() {
        this.releaseLazyInit();
        recyclerView = findView(R.id.swipe_content);
        swipeLayout = findView(R.id.swipe_main);

        // Kept as a field because getScrollOffset asks it for the first visible position and view.
        layoutManager =new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //创建卡片适配器
        adapter = new CardRecycleAdapter((BaseActivity)activity, this, recyclerView);
        // The flag drives both the recycler's exposure tracking and the adapter's stat flag; with
        // it on, exposures come back through onCardExposed.
        if(this.params.exposureEnabled) {
            // 开启卡片展现监听
            recyclerView.enableExposure();
            adapter.setStatExposureEnabled(true);
            adapter.setExposureListener(this);
        }else{
            adapter.setStatExposureEnabled(false);
        }

        // 适配器绑定数据加载
        presenter.bindAdapter(adapter);
        // bindAdapter runs first, so the adapter already holds the loader as its card data set
        // when the recycler receives it.
        recyclerView.setAdapter(adapter);

        // 是否支持加载更多
        if(this.params.loadMoreEnabled){
            // 设置加载更多
            swipeLayout.setLoadMoreEnabled(true);
            swipeLayout.setOnLoadMoreListener(this);
            // 设置界面的显示
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Once a scroll settles and the list cannot move further down (direction 1), the
                // footer is put into its loading state without waiting for a drag past the end.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 判断是否滚动到底部
                        if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                            swipeLayout.setLoadingMore(true);
                        }
                    }
                }
            });
            swipeLayout.setFooterStyle(1);
        }else{
            swipeLayout.setLoadMoreEnabled(false);
        }

        // 是否支持下拉刷新
        if(this.params.refreshEnabled){
            swipeLayout.setRefreshEnabled(true);
            swipeLayout.setOnRefreshListener(this);
            // Registered only when refresh is enabled, because the cancel logic in it relies on
            // the refreshing flag that pulls set.
            addScrollListener();
        }else{
            swipeLayout.setRefreshEnabled(false);
        }

        // 默认设置下拉刷新
        swipeLayout.setHeaderStyle(2);
        // These two styles are applied whether or not refresh and load-more are enabled.
        swipeLayout.setFooterStyle(1);
        // 初始化显示
        initLoading(findView(R.id.page_loading_view));
        initViews();
    }

    @Override
    public void ensureLazyInit() {
        // 加载数据
        presenter.loadData(this.params);
    }

    /**
     * The order matters: rootView must exist before initData and setupViews look up views and
     * resources. If canLoadPage is false, the first load waits for onLazyInit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 返回最外面的View
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData();
        // 加载界面内的元素
        setupViews();
        if(canLoadPage()){
            ensureLazyInit();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    protected CardListContract.Presenter createPresenter() {
        // Overridable factory; getPendingTasks() becomes the ReleaseManager that the presenter
        // hands to its loader.
        return new CardListPresenterImpl(activity, getPendingTasks(), this);
    }

    /**
     * 添加刷新的滚动监听
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // refreshCancelled keeps both cancelRefresh calls from repeating on every later
                // scroll event of the same pull.
                if (refreshing && !refreshCancelled) {
                    // Example: with refreshOffset 200 and a scroll offset of 250, both the
                    // loader's pull and the swipe layout's refresh are cancelled. A later offset
                    // of 300 in the same pull does nothing until showPullState(0) resets the flag.
                    int offset = getScrollOffset();
                    if (offset > refreshOffset) {
                        presenter.cancelRefresh();
                        swipeLayout.cancelRefresh();
                        // 取消刷新
                        refreshCancelled = true;
                        if (DEBUG) {
                            Log.d(TAG, "cancel refresh");
                        }
                    }
                }
            }
        });
    }

    /**
     * 滚动偏移量
     */
    private int getScrollOffset() {
        // Estimates the scrolled distance as first visible index times that row's height, minus
        // its top. It assumes rows of equal height. Example: index 3, height 100, top -40 gives
        // 3*100+40 = 340.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisibleItem);
        int top = firstView.getTop();
        int height = firstView.getHeight();
        return firstVisibleItem * height - top;
    }

    @Override
    public void onCardExposed(CardModel model) {
        if(DEBUG) Log.d(TAG, "exposure card:" + model.newCard());
    }

    protected Params createParams(){
        // On the first initData the field is null, so a default Params is built. When the view is
        // recreated, the existing Params, including any URL and maps set on it, is kept.
        return params != null? params : new Params();
    }

    protected int getLayoutId() {
        return R.layout.fragment_card_list;
    }

    @Override
    public void setCategory(String category) {
        getHistoryLabel().setCategory(category);
    }

    /**
     * The done state is shown only on success with no more data. The presenter passes
     * hasLoadMore() as hasMore.
     */
    @Override
    public void endLoading(boolean success, boolean hasMore, boolean fromCache) {
        if(DEBUG) Log.d(TAG, "endLoading success=" + success + " hasMore=" + hasMore + " isCache=" + fromCache);
        setPageBusy(success);
        // A failure or hasMore=true leaves the footer alone. Success with nothing more sends state
        // 2, which also disables load-more.
        if(!hasMore && success){
            showLoadState(2);
        }
    }

    @Override
    public void showPullState(int state, int cardCount) {
        if(DEBUG) {
            switch (state){
                case 0:
                    Log.d(TAG, "showPullState: STATE_LOADING");
                    break;
                case 1:
                    Log.d(TAG, "showPullState: STATE_OK");
                    break;
                case 4:
                    Log.d(TAG, "showPullState: STATE_NO_DATA");
                    break;
                case 2:
                    Log.d(TAG, "showPullState: STATE_END");
                    break;
                case 3:
                    Log.d(TAG, "showPullState: STATE_NETWORK_ERROR");
                    break;
            }
        }
        // endMsg stays null for state 0 or any unlisted state, so finishRefresh is skipped then.
        String endMsg = null;
        switch (state) {
            case 0:
                // 重置刷新取消标记
                refreshCancelled = false;
                // Avoids restarting the header when a pull is already showing. For state 0 the
                // header is set only on the first start of a pull.
                if(!refreshing) {
                    swipeLayout.setRefreshing(true);
                }
                break;
            case 1:
                // Example: state 1 with 5 cards formats refresh_end with "5". State 1 with 0
                // cards, and states 2, 3 and 4, all show refresh_end_empty.
                if(cardCount > 0) {
                    endMsg = String.format(getString(R.string.refresh_end), String.valueOf(cardCount));
                }else{
                    endMsg = getString(R.string.refresh_end_empty);
                }
                break;
            case 4:
                endMsg = getString(R.string.refresh_end_empty);
                break;
            case 3:
                endMsg = getString(R.string.refresh_end_empty);
                break;
            case 2:
                endMsg = getString(R.string.refresh_end_empty);
                break;
        }
        // Set after the switch, so case 0 above still sees the previous value; any other state
        // ends the refreshing flag.
        refreshing = state == 0;
        // 完成刷新
        if(!TextUtils.isEmpty(endMsg)){
            swipeLayout.finishRefresh(endMsg, 300);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        int count = adapter.getItemCount();
        // Scrolls only when the adapter has rows and the position does not exceed the row count.
        // Example: 20 rows and position 15 scrolls; 0 rows never scrolls.
        if(count > 0 && count >= position) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onLazyInit() {
        super.onLazyInit();
        // Only the first lazy entry triggers a load, so later visits keep the loaded list.
        if(isFirstEnterLazy()){
            ensureLazyInit();
        }
    }

    @Override
    public void onLoadMore() {
        // Goes through loadData again with the same Params, which re-joins the maps and
        // reconfigures the loader before calling load.
        ensureLazyInit();
    }

    /**
     * load() in the presenter calls the loader's load().
     */
    @Override
    public void onRetry() {
        presenter.load();
    }

    @Override
    public void startLoading() {
        if(DEBUG) Log.d(TAG, "startLoading");
        super.startLoading();
    }

    @Override
    public void showLoadState(int state) {
        // The footer shows loading only for state 0; every other state turns it off.
        boolean loading = state == 0;
        swipeLayout.setLoadingMore(loading);
        if(DEBUG) {
            switch (state){
                case 0:
                    Log.d(TAG, "showLoadState: STATE_LOADING");
                    break;
                case 1:
                    Log.d(TAG, "showLoadState: STATE_OK");
                    break;
                case 4:
                    Log.d(TAG, "showLoadState: STATE_NO_DATA");
                    break;
                case 2:
                    Log.d(TAG, "showLoadState: STATE_END");
                    break;
                case 3:
                    Log.d(TAG, "showLoadState: STATE_NETWORK_ERROR");
                    break;
            }
        }
        switch (state) {
            case 0:
                break;
            case 1:
                break;
            case 4:
                break;
            case 2:
                // End of data: the footer is disabled and, if autoLoadMore is set, an end row is
                // requested.
                disableLoadMore();
                break;
            case 3:
                // Inside MainActivity the network error is posted as a MainEvent on the default
                // EventBus. Elsewhere a snack bar is shown.
                if(activity instanceof MainActivity) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MainEvent(1, 1));
                }else{
                    showSnackBar(1);
                }
                break;
        }
    }

    private void disableLoadMore(){
        swipeLayout.setLoadMoreEnabled(false);

        // With autoLoadMore off, only the footer is disabled and no end row is appended.
        if(params.autoLoadMore) {
            presenter.showLoadMoreEnd();
        }
    }
}
