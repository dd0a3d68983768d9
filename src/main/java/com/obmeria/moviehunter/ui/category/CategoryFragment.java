/*
 * Builds the category tab. onCreateView inflates the layout, runs setupViews and sets the category
 * address on the history label. setupViews binds a CategoryTabAdapter to the pager as both its
 * adapter and its page listener, and links the tab strip. It then gives each tab an inflated
 * TabPageItemView with its index, title and style from the adapter, and opens page 0. initData and
 * ensureLazyInit are empty, so all loading is left to the pages.
 */
package com.obmeria.moviehunter.ui.category;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.view.widget.TabPageItemView;
import com.obmeria.moviehunter.ui.category.adapter.CategoryTabAdapter;

/**
 * The category tab of the main screen: the genre and cast pages (CategoryTabAdapter) under a tab
 * strip of TabPageItemViews.
 */
public class CategoryFragment extends BaseFragment {

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        ViewPager viewPager = findView(R.id.category_view_pager);
        CategoryTabAdapter adapter = new CategoryTabAdapter((BaseActivity) activity, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        TabLayout tabLayout = findView(R.id.category_tab);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) exists for each i
        // below getCount(). The custom views have to be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabPageItemView item = (TabPageItemView) LayoutInflater.from(activity)
                    .inflate(R.layout.category_tab_item, tabLayout, false);
            item.setIndex(i);
            item.setTitle(adapter.getTitle(i));
            item.setTextStyle(adapter.getTextStyle(i));
            tabLayout.getTabAt(i).setCustomView(item);
        }
        adapter.setCurrentPage(0);
        initViews();
    }

    /** Each tab keeps its own history stack. */
    @Override
    public void onPageShow() {
        // The tab's own history entry becomes current before tidy runs.
        HistoryManager.getInstance().switchTo(getHistoryEntry());
        HistoryManager.getInstance().tidy();
    }

    @Override
    protected void ensureLazyInit() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        setupViews();
        getHistoryLabel().setCategory("local://category");
        return rootView;
    }
}
