/*
 * ListView that asks a LoadListener for more rows as the user scrolls near the end, using a
 * DropLoadingView footer to show the loading, no-network and end-of-list states. The list
 * registers itself as its own scroll listener, records the visible end and the total count in
 * onScroll, and decides in onScrollStateChanged whether to call loadMore. loadMore clears
 * loadable, so only one request runs until the caller reports back through setLoadState, which
 * sets loadable and the footer for the next round. A scroll listener supplied by callers is stored
 * and called after this logic.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taldatec.common.util.MainHandler;
import com.obmeria.moviehunter.R;

/**
 * @describe 滚动加载ListView
 */
public class ScrollLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 加载更多接口回调
     *
     */
    public interface LoadListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }

    /**
     * One past the last visible position, computed in onScroll and read when the scroll state
     * changes.
     */
    private int visibleEnd;
    private int totalItemCount;
    /**
     * Gate for loadMore. It is cleared when a load starts and set again by states 0 and 1, by
     * setLoadable, or by setOnLoadListener.
     */
    private boolean loadable;
    //预加载
    private boolean preLoadEnabled = true;
    /**
     * Number of rows from the end at which preloading fires.
     */
    private int preLoadDistance = 5;//预加载
    private int footerBottomPadding = 0; // footer的padding
    // 滚动加载的接口
    private LoadListener loadListener;
    private AbsListView.OnScrollListener scrollListener;
    //滚动加载footer
    private DropLoadingView footerView;

    private String endText;
    private String noNetworkText;
    private String loadingText;

    public ScrollLoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public ScrollLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        footerView = DropLoadingView.create(context);
        endText = context.getString(R.string.end_txt);
        noNetworkText = context.getString(R.string.snack_no_network);
        loadingText = context.getString(R.string.loading_txt);
        // The footer is added before any adapter is set, so the list wraps the adapter in a
        // HeaderViewListAdapter, and the footer row counts in totalItemCount.
        addFooterView(footerView, null, true);
        // This calls the superclass directly, because this class's own setOnScrollListener only
        // stores a secondary listener.
        super.setOnScrollListener(this);
        loadable = false;
    }

    private void notifyAdapterChanged(android.widget.ListAdapter adapter) {
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void setLoadState(int newState) {
        setLoadStateWithText(newState, null);
    }

    // newState: -1 不显示, 0 空闲, 1 无网络, 2 已到底
    // endTextId 为null时使用默认结束文案,否则为 resource id
    public void setLoadStateWithText(int newState, Integer endTextId) {
        // A newer state drops the no-network task still waiting from an earlier one.
        MainHandler.get().removeCallbacksAndMessages(this);
        // State -1 keeps the footer in layout but invisible, with a height equal to the horizontal
        // margin dimension plus footerBottomPadding, which leaves blank space below the last row.
        if (newState == -1) { //不显示
            loadable = false;
            footerView.hide();
            footerView.setVisibility(View.INVISIBLE);

            android.widget.AbsListView.LayoutParams layoutParamsT = new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) + footerBottomPadding);
            footerView.setLayoutParams(layoutParamsT);

        } else if (newState == 0) {
            // State 0 lets scrolling trigger the next load and removes the footer from layout with
            // GONE.
            loadable = true;
            footerView.hide();
            footerView.setVisibility(GONE);

        } else if (newState == 1) {
            // The no-network state takes effect only after one second. This view is the token, so
            // the removeCallbacksAndMessages call at the top of the next setLoadState cancels the
            // task if it has not yet run.
            MainHandler.get().postAtTime(new Runnable() {
                @Override
                public void run() {
                    loadable = true;
                    footerView.setLoadingText(noNetworkText);
                    footerView.hide();
                    footerView.setVisibility(VISIBLE);
                }
            }, this, SystemClock.uptimeMillis() + 1000);
        } else if (newState == 2) {
            loadable = false;
            footerView.hide();
            if (endTextId == null) {
                footerView.setLoadingText(endText);
            } else {
                footerView.setLoadingText(getResources().getString(endTextId));
            }
            footerView.setVisibility(VISIBLE);
        }
    }

    public boolean isPreLoadEnabled() {
        return preLoadEnabled;
    }

    public void loadMore() {
        // loadable is cleared even when no listener is set, so the list stays idle until loadable
        // is set again.
        loadable = false;
        if (loadListener != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setLoadingTextVisibility(View.VISIBLE);
            footerView.setLoadingText(loadingText);
            footerView.show();
            loadListener.onLoadMore();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    protected void layoutChildren() {
        // If layout throws IllegalStateException while the list's count disagrees with the
        // adapter's, the underlying adapter is notified so the list re-syncs. In every other case
        // the exception is dropped.
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            android.widget.ListAdapter adapter = getAdapter();
            if (adapter != null && getCount() != adapter.getCount()) {
                // The list wraps adapters when footers exist, and the BaseAdapter that needs
                // notifying is the wrapped one.
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                    adapter = headerViewListAdapter.getWrappedAdapter();
                }
                notifyAdapterChanged(adapter);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleEnd = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example with preloading on, 20 rows and a distance of 5: a first visible row of 12 with
        // 4 rows visible gives visibleEnd 16, which is at least 15, so loadMore runs on this state
        // change whatever the new state is.
        if (isPreLoadEnabled() && totalItemCount > 0) {
            if (loadable && visibleEnd >= totalItemCount - preLoadDistance) {
                loadMore();
            }
        } else if (loadable && visibleEnd >= totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setCleanAdsFragmentOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setFooterBottomPadding(int footerBottomPadding) {
        this.footerBottomPadding = footerBottomPadding;
        if (footerView != null) {
            footerView.setPadding(footerView.getPaddingLeft(),
                    footerView.getPaddingTop(),
                    footerView.getPaddingRight(), footerBottomPadding);
        }
    }

    // 对外的接口
    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public void setOnLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
        // Installing a listener enables loading, and passing null disables it.
        loadable = loadListener != null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener for forwarding instead of replacing this view as the list's
        // own scroll listener.
        scrollListener = l;
    }

    public void setPreLoadDistanceToEnd(int preLoadDistance) {
        this.preLoadDistance = preLoadDistance;
    }

    public void setPreLoadEnable(boolean preLoadEnabled) {
        this.preLoadEnabled = preLoadEnabled;
    }
}
