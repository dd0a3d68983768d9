/*
 * Supplies the pages of a tag's detail pager. Titles and page types come from CategoryTitles, and
 * each page fragment is built from its type, with the tag id passed as its "tag_id" argument.
 */
package com.obmeria.moviehunter.ui.category.adapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.taldatec.common.pager.PageAdapter;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.ui.category.CastListFragment;
import com.obmeria.moviehunter.ui.category.CategoryTitles;
import com.obmeria.moviehunter.ui.category.TagFragment;

public class CategoryPagerAdapter extends PageAdapter {

    public CategoryPagerAdapter(BaseActivity activity, ViewPager pager, String tagId) {
        super(activity, pager);
        titles = CategoryTitles.getTagPageTitles(activity.getResources());
        types = CategoryTitles.getTagPageTypes();
        // The tag id is kept so that every fragment this adapter builds is scoped to the same tag.
        this.tagId = tagId;
    }

    private String tagId;
    private String[] titles;
    private int[] types;

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles[position % titles.length];
    }

    @Override
    public com.taldatec.common.base.BaseFragment createFragment(int position) {
        return buildFragment(position);
    }

    public BaseFragment buildFragment(int position) {
        // The position is reduced modulo the title count, so position 5 with two titles maps to
        // index 1; types must have at least as many entries as titles.
        int realIndex = position % titles.length;
        int type = types[realIndex];
        // Types other than the two handled below leave this null, so the adapter returns no
        // fragment for them.
        BaseFragment fragment = null;
        // type 11: cast list page, type 12: tag page
        if (type == 11) {
            fragment = new CastListFragment();
            Bundle args = new Bundle();
            args.putString("tag_id", tagId);
            fragment.setArguments(args);
        } else if (type == 12) {
            fragment = new TagFragment();
            Bundle args = new Bundle();
            args.putString("tag_id", tagId);
            fragment.setArguments(args);
        }
        return fragment;
    }
}
