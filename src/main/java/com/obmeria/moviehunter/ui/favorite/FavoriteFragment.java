/*
 * Home page container with a top bar holding the app title and a search button, plus an embedded
 * FavoriteListFragment that holds the cards. Views are built directly in onCreateView; the setup
 * hooks initData, setupViews and ensureLazyInit are overridden with empty bodies. Tapping the
 * search icon opens SearchActivity, and double tapping the title scrolls the list back to the top.
 */
package com.obmeria.moviehunter.ui.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.view.SearchActivity;

public class FavoriteFragment extends BaseFragment implements
        View.OnClickListener, TopNavigatorBar.NavigatorListener {

    private FavoriteListFragment listFragment;
    private TopNavigatorBar topBar;

    private long lastClickTime;

    private void initTopBar() {
        topBar = (TopNavigatorBar) findView(R.id.top_bar);
        TextView textView = (TextView) topBar.findViewById(R.id.navigator_mid_title);
        textView.setOnClickListener(this);
        // A negative skew slants the title text to the right, giving a faux-italic look.
        textView.getPaint().setTextSkewX(-0.18f);
        TopNavigatorBar.NavigatorConfig navigatorConfig = new TopNavigatorBar.NavigatorConfig();
        navigatorConfig.backVisible = false;
        navigatorConfig.title = getString(R.string.app_name);
        navigatorConfig.showRightIcon = true;
        navigatorConfig.rightIconRes = R.drawable.btn_search;
        navigatorConfig.listener = this;
        topBar.setupNavigator(navigatorConfig);
    }

    public static BaseFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onPageShow() {
        HistoryManager.getInstance().switchTo(getHistoryEntry());
        HistoryManager.getInstance().tidy();
    }

    @Override
    public void onPageHide() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onBackClicked() {

    }

    @Override
    protected void initViews() {
        initTopBar();
        listFragment = new FavoriteListFragment();
        // The list fragment replaces whatever is in fragment_container. Committing while allowing
        // state loss avoids an exception if the state was already saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, listFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRightClicked() {
        openSearch();
    }

    @Override
    protected void ensureLazyInit() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded. rootView is replaced with the inflated
        // favourite layout, in which initViews then finds the top bar and the container.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        initViews();
        getHistoryLabel().setCategory("local://home");
        return rootView;
    }

    @Override
    protected String getPageName() {
        return "favorite";
    }

    private void openSearch() {
        SearchItem searchItem = new SearchItem();
        searchItem.from = "home";
        SearchActivity.start(activity, searchItem);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigator_mid_title:
                // A second tap on the title within 400 ms counts as a double tap
                long currentTime = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1300 ms are 300 ms apart, so the list scrolls to
                // the top. lastClickTime is then reset to 0, so a third tap at 1500 ms starts a
                // new pair instead of scrolling again.
                if (currentTime - lastClickTime < 400) {
                    listFragment.scrollToPosition(0);
                    lastClickTime = 0;
                } else {
                    lastClickTime = currentTime;
                }
                break;
        }
    }


}
