/*
 * Shows one tag's pages. start() puts the tag id in the intent under "tag_id", and onCreate reads
 * it back and hands it to a CategoryPagerAdapter, which serves as the pager's adapter and page
 * listener. The tab strip is then linked and page 0 opened before initViews.
 */
package com.obmeria.moviehunter.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;
import com.obmeria.moviehunter.ui.category.adapter.CategoryPagerAdapter;

/**
 * One tag's pages (CategoryPagerAdapter): its casts and its videos.
 */
public class GenreActivity extends BaseActivity {

    public static void start(Context context, String tagId) {
        Intent intent = new Intent(context, GenreActivity.class);
        // The extra key must match the one onCreate reads back below.
        intent.putExtra("tag_id", tagId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        ((TopNavigatorBar) findView(R.id.genre_top_bar)).setupDefault(this);
        ViewPager viewPager = (ViewPager) findView(R.id.genre_view_pager);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(this, viewPager, getIntent().getStringExtra("tag_id"));
        viewPager.setAdapter(adapter);
        // The adapter is also the page listener, so it hears each page change.
        viewPager.addOnPageChangeListener(adapter);
        ((TabLayout) findView(R.id.genre_tab)).setupWithViewPager(viewPager);
        // Runs after the tabs are linked, so the first page is opened with the strip already
        // built.
        adapter.setCurrentPage(0);
        initViews();
    }
}
