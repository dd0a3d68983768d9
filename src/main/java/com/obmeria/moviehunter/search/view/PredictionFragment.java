/*
 * Shows query predictions in a vertical list with dividers and turns a tapped prediction into an
 * ItemEvent with action 1. SearchActivity drives it through requestPredictions and clearItems, and
 * both post their work to the main handler. The presenter answers through onRequest, onSuggestions
 * or onNoSuggestions. Every path replaces the contents of the one items list the adapter was given
 * and hands that list back through setData. initData must run before setupViews, which passes
 * items and presenter to the adapter.
 */
package com.obmeria.moviehunter.search.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.util.MainHandler;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.view.widget.ColorDividerDecoration;
import com.obmeria.moviehunter.search.adapter.SearchAdapter;
import com.obmeria.moviehunter.search.presenter.SearchCallbacks;
import com.obmeria.moviehunter.search.presenter.SearchFacade;
import com.obmeria.moviehunter.search.suggest.ItemEvent;
import com.obmeria.moviehunter.search.suggest.PredictionItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.suggest.TypedItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PredictionFragment extends BaseFragment implements SearchCallbacks.SuggestCallback {

    private RecyclerView list;
    private SearchAdapter adapter;
    private SearchFacade presenter;

    private List<TypedItem> items;

    @Override
    public void onRequest(String query) {
        // Overwrites the fixed category that onCreateView set with the query being fetched.
        getHistoryLabel().setCategory(query);
    }

    /**
     * Logs an impression on every delivery, unlike HistoryFragment, which logs only once.
     */
    @Override
    public void onSuggestions(List<PredictionItem> suggests) {
        // Runs on the caller's thread, unlike clearItems, which posts its work.
        items.clear();
        items.addAll(suggests);
        adapter.setData(items);

        //report
        StatCore.logEvent("se_pred_imp");
    }

    @Override
    public void onNoSuggestions() {
        items.clear();
        adapter.setData(items);
    }

    @Override
    public void onItemSelected(SearchItem item) {
        // The title is set before the null check, so it changes even for a null item.
        getHistoryLabel().setTitle("prediction");
        if (item != null) {
            EventBus.getDefault().post(new ItemEvent(1, item));
        }
    }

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
        // The divider color comes from normal_divider, and the orientation is taken from the
        // layout manager.
        list.addItemDecoration(new ColorDividerDecoration(
                activity, lm.getOrientation(), TypedValue.COMPLEX_UNIT_DIP, getResources()
                .getColor(R.color.normal_divider)));
        list.setLayoutManager(lm);
        adapter = new SearchAdapter(activity, items, presenter);
        list.setAdapter(adapter);
    }

    /**
     * Nothing is preloaded here; fetching starts only with requestPredictions.
     */
    @Override
    protected void ensureLazyInit() {
    }

    @Override
    protected String getPageName() {
        // The same string that ClickReporter passes to findEntry when it looks for a prediction
        // entry.
        return "search_prediction";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_search_main, container, false);
        initData();
        setupViews();
        ensureLazyInit();
        getHistoryLabel().setCategory("local://search/prediction");
        return rootView;
    }

    public void requestPredictions(final String query) {
        // Posting defers the fetch to the main thread, so any thread can call this.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                presenter.fetchSuggestions(query);
            }
        });
    }

    public void clearItems() {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                adapter.setData(items);
            }
        });
    }
}
