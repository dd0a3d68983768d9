/*
 * Loads a paged grid of CategoryItem from a path that each subclass supplies. ensureLazyInit is
 * the single entry point for a request: the first load (from onCreateView when canLoadPage, or
 * from the first onLazyInit), a retry, and each time the grid comes to rest at its bottom. The
 * loading flag and page.hasMore gate every request. The shared callback clears the flag, replaces
 * page with the server's meta, appends the items and sets the page state. Subclasses override
 * getPath and, if needed, createAdapter; the default adapter is CastAdapter.
 */
package com.obmeria.moviehunter.ui.category;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.view.adapter.HeaderFooterAdapter;
import com.obmeria.moviehunter.paging.PageRequest;
import com.obmeria.moviehunter.ui.category.adapter.CastAdapter;
import com.obmeria.moviehunter.ui.category.model.CategoryItem;
import com.obmeria.moviehunter.ui.category.model.CategoryResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of category items from {defaultApiBaseUrl}{getPath()}, paged by offset and limit; the next
 * page loads when the grid is scrolled to its end. The "tag_id" argument, if set, goes into the query.
 */
public abstract class CategoryListFragment extends BaseFragment {

    private HeaderFooterAdapter<CategoryItem> adapter;
    /**
     * The paging state. It starts as a new PageRequest and is sent as query params, then replaced
     * by each successful response's meta, so hasMore and the next request come from the server.
     */
    private PageRequest page;
    /**
     * True from the moment a request is sent until its callback runs, so a second scroll-end or a
     * retry can't ask for the same page twice.
     */
    private boolean loading;

    protected abstract String getPath();

    /**
     * A grid of artwork and name whose items open their label pages.
     */
    protected HeaderFooterAdapter<CategoryItem> createAdapter(List<CategoryItem> items) {
        return new CastAdapter(activity, items);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        // Paging and the flag are reset here, so a freshly built view starts again from the first
        // page.
        page = new PageRequest();
        loading = false;
        RecyclerView recyclerView = findView(R.id.category_list);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = createAdapter(new ArrayList<CategoryItem>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle plus no room to scroll down (direction 1) means the user stopped at the
                // bottom; a scroll that comes to rest partway through the list loads nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    ensureLazyInit();
                }
            }
        });
        initLoading(findView(R.id.page_loading_view));
        initViews();
    }

    /**
     * Requests the next page, unless one is on its way or the last one has come.
     */
    @Override
    protected void ensureLazyInit() {
        if (loading || !page.hasMore) {
            return;
        }
        loading = true;
        // The full loading view is shown only while the grid is empty; later pages load with the
        // items still in view.
        if (adapter.getDataCount() == 0) {
            startLoading();
        }
        Map<String, String> params = page.toMap();
        if (getArguments() != null) {
            // If arguments exist but have no "tag_id", getString gives null, and null goes into
            // the map as the value.
            params.put("tag_id", getArguments().getString("tag_id"));
        }
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(activity, headers);
        String url = UrlUtils.buildUrl(ServerConfig.defaultApiBaseUrl, getPath(), params);
        RequesterFactory.create(getPendingTasks()).executeGet(url, headers, CategoryResult.createParser(), callback);
    }

    private final Requester.Callback callback = new Requester.Callback() {
        @Override
        public void onResult(Response response) {
            // The flag is cleared on failure too, so a failed request never blocks the next one.
            loading = false;
            if (response.success) {
                CategoryResult result = (CategoryResult) response.data;
                // After a failure page is left unchanged, so the next call asks for the same page
                // again.
                page = result.meta;
                adapter.addItems(result.items);
            }
            // A failed next page keeps the shown items; it is asked for again on the next scroll.
            setPageBusy(response.success || adapter.getDataCount() > 0);
        }
    };

    @Override
    public void onRetry() {
        ensureLazyInit();
    }

    @Override
    public void onLazyInit() {
        super.onLazyInit();
        // Only the first lazy entry loads; later visits keep what is already shown.
        if (isFirstEnterLazy()) {
            ensureLazyInit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        setupViews();
        // When the page can load now, the first request starts here; otherwise it waits for
        // onLazyInit.
        if (canLoadPage()) {
            ensureLazyInit();
        }
        return rootView;
    }
}
