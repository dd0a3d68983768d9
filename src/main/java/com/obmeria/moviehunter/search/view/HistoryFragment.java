/*
 * Shows the stored search history in a vertical list and turns a tapped entry into an ItemEvent
 * with action 1 on EventBus. onCreateView calls initData, setupViews and ensureLazyInit in that
 * order, so the items list and presenter exist before the adapter takes them and before
 * loadHistory is asked for. The presenter answers through onHistoryUpdated, which refills the same
 * items list the adapter holds and passes it back through setData.
 */
package com.obmeria.moviehunter.search.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.search.adapter.SearchAdapter;
import com.obmeria.moviehunter.search.presenter.SearchCallbacks;
import com.obmeria.moviehunter.search.presenter.SearchFacade;
import com.obmeria.moviehunter.search.suggest.HistoryItem;
import com.obmeria.moviehunter.search.suggest.ItemEvent;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.suggest.TypedItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryFragment extends BaseFragment implements SearchCallbacks.HistoryCallback {

    /**
     * Bound to the looper of the thread that creates the fragment; onHistoryUpdated makes all its
     * list changes through it.
     */
    private Handler handler = new Handler();
    private RecyclerView list;
    private SearchAdapter adapter;
    private SearchFacade presenter;

    private List<TypedItem> items;
    private boolean hasReported = false;

    @Override
    public void onHistoryUpdated(final int status, final Collection<HistoryItem> collection) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first means a null or empty collection leaves an empty list with no
                // trailing entry.
                items.clear();
                if (collection != null && collection.size() > 0) {
                    items.addAll(collection);
                    // The impression event is logged once per fragment instance, on the first
                    // non-empty update.
                    if (!hasReported) {
                        StatCore.logEvent("se_his_imp");
                        hasReported = true;
                    }
                    // trailing entry of type -1
                    SearchItem item = new SearchItem();
                    // Appended only after real entries, so it never appears on its own.
                    item.type = -1;
                    items.add(item);
                }
                adapter.setData(items);
            }
        });
    }

    @Override
    public void onItemSelected(SearchItem item) {
        if (item != null) {
            // SearchActivity treats action 1 as a search request and, for a type-2 history item,
            // also copies the item's text into the search bar.
            EventBus.getDefault().post(new ItemEvent(1, item));
        }
    }

    /**
     * Creates items and presenter. It must run before setupViews, which passes both to the
     * adapter.
     */
    @Override
    protected void initData() {
        items = new ArrayList<TypedItem>();
        presenter = new SearchFacade(activity, this);
    }

    @Override
    protected void setupViews() {
        list = (RecyclerView) findView(R.id.search_main_view);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(lm);
        adapter = new SearchAdapter(activity, items, presenter);
        list.setAdapter(adapter);
    }

    /**
     * Needs presenter, so it must run after initData.
     */
    @Override
    protected void ensureLazyInit() {
        presenter.loadHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_search_main, container, false);
        initData();
        setupViews();
        ensureLazyInit();
        getHistoryLabel().setCategory("local://search/main");
        return rootView;
    }
}
