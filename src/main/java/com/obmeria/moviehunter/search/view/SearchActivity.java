/*
 * Hosts the search screen: a navigator bar above two containers, one for history or results and
 * one for predictions, with showPredictionPanel keeping exactly one visible. onCreate reads the
 * launch keyword from the intent. Type 4 runs a search at once, type 1 sets the bar's hint and
 * then adds the history fragment, and any other type just adds the history fragment. Typing
 * schedules deferredUpdate to show or clear predictions. A selected hint, or an ItemEvent with
 * action 1 from either fragment, goes through search, which records history, installs the result
 * fragment and logs the query. ClickEvents are forwarded to the result fragment, and history is
 * saved in onDestroy.
 */
package com.obmeria.moviehunter.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.task.TaskRunner;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.search.presenter.SearchHistory;
import com.obmeria.moviehunter.search.stats.ClickEvent;
import com.obmeria.moviehunter.search.suggest.ItemEvent;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.widget.SearchNavigatorBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseActivity implements SearchNavigatorBar.NavigatorCallback {

    private SearchNavigatorBar navigatorBar;
    private View searchContent, predictionContent;

    private FragmentManager fragmentManager;
    private HistoryFragment historyFragment;
    private SearchResultFragment resultFragment;
    private PredictionFragment predictionFragment;

    /**
     * Holds the latest text from onQueryChanged; deferredUpdate reads it when it runs, not when it
     * was scheduled.
     */
    private String pendingQuery;
    private SearchHistory history;
    /**
     * Cleared only while applyInitialState runs the startup search, so that updateSearchPanel
     * neither creates nor touches the prediction fragment during that search.
     */
    private boolean dispatchEnabled = true;
    /**
     * Starts as an empty item of type 0. Without intent extras its text stays empty and its source
     * stays null, so reportEntry logs nothing.
     */
    private SearchItem keyword = new SearchItem();
    /**
     * Non-empty pending text shows predictions and empty text hides them. search cancels this
     * task, so a pending update cannot reopen predictions over the results.
     */
    private Runnable deferredUpdate = new Runnable() {
        @Override
        public void run() {
            updateSearchPanel(!TextUtils.isEmpty(pendingQuery));
        }
    };

    /**
     * Uses add with no null check and is called only from applyInitialState's non-search path.
     * commit throws IllegalStateException once the activity state is saved; the exception is
     * printed here.
     */
    private void addHistoryFragment() {
        historyFragment = new HistoryFragment();
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.search_content, historyFragment);
            transaction.commit();
        } catch (IllegalStateException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * replace swaps out the history fragment in the shared container, and the null check makes
     * every later search reuse the one result fragment.
     */
    private void addResultFragment() {
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.search_content, resultFragment);
                transaction.commit();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
            }
        }
    }

    private void addPredictionFragment() {
        if (predictionFragment == null) {
            predictionFragment = new PredictionFragment();
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.prediction_content, predictionFragment);
                transaction.commit();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * A type-1 keyword, the launch hint, also logs a hint-click event; every search logs the key
     * event with the keyword text.
     */
    private void reportSearchClick() {
        if (keyword != null) {
            switch (keyword.type) {
                case 1:
                    StatCore.logEvent("se_hint_clk", keyword.getText());
                    break;

                default:
                    break;
            }
            StatCore.logEvent("se_res_key", keyword.getText());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses searchContent's window token, so it depends on setupViews. onCreate therefore runs
        // applyInitialState, which may search, only after setupViews.
        imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
    }

    /**
     * Non-positive types are sent as 0, and key is put only for non-empty text. from is always
     * put, so a null source arrives through readIntentExtras as "unknown"; for example, a type -1
     * item with no source launches as type 0 from "unknown".
     */
    public static void start(Context context, SearchItem keyword) {
        if (context != null) {
            Intent intent = new Intent(context, SearchActivity.class);
            if (keyword != null) {
                if (!TextUtils.isEmpty(keyword.getText())) {
                    intent.putExtra("key", keyword.getText());
                }
                intent.putExtra("type", keyword.getType() > 0 ? keyword.getType() : 0);
                intent.putExtra("from", keyword.getFrom());
            }
            context.startActivity(intent);
        }
    }

    private void showPredictionPanel(boolean show) {
        if (show) {
            searchContent.setVisibility(View.GONE);
            predictionContent.setVisibility(View.VISIBLE);
        } else {
            searchContent.setVisibility(View.VISIBLE);
            predictionContent.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: fragmentManager and keyword must be set before applyInitialState, and
     * history before any search.
     */
    private void initialize() {
        EventBus.getDefault().register(this);
        this.fragmentManager = getSupportFragmentManager();
        readIntentExtras();
        this.history = new SearchHistory(this);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int type = extras.getInt("type");
            String text = extras.getString("key", "");
            String from = extras.getString("from", "unknown");

            keyword.name = text;
            keyword.type = type;
            keyword.from = from;
        }
    }

    private void setupViews() {
        this.searchContent = findView(R.id.search_content);
        this.predictionContent = findView(R.id.prediction_content);

        this.navigatorBar = (SearchNavigatorBar) findView(R.id.search_bar);
        SearchNavigatorBar.NavigatorConfig config = new SearchNavigatorBar.NavigatorConfig();
        config.mode = 2;
        config.backgroundRes = R.color.normal_bar_bg;
        config.listener = this;
        navigatorBar.setupNavigator(config);
    }

    private void reportEntry() {
        if (!TextUtils.isEmpty(keyword.getFrom())) {
            StatCore.logEvent("se_in", keyword.getFrom());
        }
    }

    private void applyInitialState() {
        boolean postAction = false;
        // Type 1 only shows the hint, type 4 fills the input and searches, and every other type
        // leaves the bar unchanged.
        switch (keyword.type) {
            case 1: {
                navigatorBar.setMainHint(keyword);
            }
            break;

            case 4: {
                postAction = true;
                navigatorBar.setInputText(keyword);
            }
            break;

            default:
                break;
        }
        if (postAction) {
            // With dispatch off, the updateSearchPanel(false) call inside search does nothing, so
            // no prediction fragment is created at startup; dispatch is restored right after.
            dispatchEnabled = false;
            search(keyword);
            dispatchEnabled = true;
        } else {
            addHistoryFragment();
        }
    }

    @Override
    public void onClearClicked() {
    }

    @Override
    public void onCancelClicked() {
        finish();
    }

    @Override
    public void onHintSelected(SearchItem hint) {
        search(hint);
    }

    /**
     * Each change reschedules deferredUpdate 200 ms later, and the panel follows pendingQuery as
     * it stands when the task fires.
     */
    @Override
    public void onQueryChanged(String query) {
        pendingQuery = query;
        TaskRunner.postDelayed(deferredUpdate, 200L);
    }

    /**
     * Clears predictions and shows the content panel at once, without waiting for the deferred
     * update.
     */
    @Override
    public void onInputCleared() {
        if (this.predictionFragment != null) {
            this.predictionFragment.clearItems();
        }
        showPredictionPanel(false);
        StatCore.logEvent("se_bar_empty");
    }

    public void search(SearchItem item) {
        // Null or empty items are ignored. The keyword is stored first because reportSearchClick
        // reads it. Predictions are hidden and any pending deferred update is cancelled, so the
        // panel stays on results. History records only the text.
        if (item != null && !TextUtils.isEmpty(item.getText())) {
            LogUtil.logDebugTagged("search_tag", "search:" + item.getText() + " type:" + item.getType());
            this.keyword = item;

            hideKeyboard();
            updateSearchPanel(false);
            TaskRunner.cancel(deferredUpdate);
            if (history != null) {
                history.add(item.getText());
            }
            // Must come before applyKeyword, because resultFragment is null until the first search
            // creates it.
            addResultFragment();
            resultFragment.applyKeyword(keyword);
            reportSearchClick();
        }
    }

    public void updateSearchPanel(boolean showPrediction) {
        // The prediction fragment is added on first use even when the panel is being hidden, so
        // the call after it always has a fragment to work with.
        if (dispatchEnabled) {
            addPredictionFragment();
            if (showPrediction) {
                predictionFragment.requestPredictions(pendingQuery);
                showPredictionPanel(true);
            } else {
                predictionFragment.clearItems();
                showPredictionPanel(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initialize must precede applyInitialState, which needs fragmentManager and the keyword.
        // setupViews must also precede it, because applyInitialState uses navigatorBar and may
        // search.
        initialize();
        setupViews();
        reportEntry();
        applyInitialState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (history != null) {
            history.save();
        }
    }

    @Subscribe
    public void onEventMainThread(ItemEvent event) {
        if (event != null) {
            int action = event.type;
            SearchItem item = event.item;
            if (action == 1) {
                // For history items (type 2) and prediction items (type 3), the bar's text is set
                // to the item before searching; other types search without changing the bar.
                switch (item.type) {
                    case 2: {
                        navigatorBar.setInputText(item);
                    }
                    break;

                    case 3: {
                        navigatorBar.setInputText(item);
                    }
                    break;

                    default:
                        break;
                }
                search(item);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ClickEvent event) {
        if (event != null) {
            int type = event.type;
            String text = event.text;
            // Dropped when no search has yet created the result fragment.
            if (resultFragment != null) {
                resultFragment.recordClick(type, text);
            }
        }
    }

    @Override
    protected boolean isEventTrackingEnabled() {
        return false;
    }

    public SearchHistory getHistory() {
        return history;
    }
}
