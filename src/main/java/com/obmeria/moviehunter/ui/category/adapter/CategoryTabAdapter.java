/*
 * Drives the top category tabs. Titles and types come from CategoryTitles, each type picks both
 * the tab's selector drawable and the fragment shown, and titles reach the tab strip through
 * TabTitleProvider.
 */
package com.obmeria.moviehunter.ui.category.adapter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.taldatec.common.pager.PageAdapter;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.widget.TabPageItemView;
import com.obmeria.moviehunter.ui.category.CastFragment;
import com.obmeria.moviehunter.ui.category.CategoryTitles;
import com.obmeria.moviehunter.ui.category.GenreFragment;

public class CategoryTabAdapter extends PageAdapter
        implements TabPageItemView.TabTitleProvider {

    public CategoryTabAdapter(BaseActivity activity, ViewPager pager) {
        super(activity, pager);
        titles = CategoryTitles.getCategoryTitles(activity.getResources());
        types = CategoryTitles.getCategoryTypes();
    }

    private String[] titles;
    private int[] types;

    @Override
    public CharSequence getTitle(int position) {
        // The tab strip gets the same text that the pager reports as its page title.
        return titleAt(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    // type 1: genres, type 2: casts
    @Override
    public int getTextStyle(int position) {
        // Wraps the position into the title range, so position 3 with two titles reads types[1]; a
        // type with no selector yields -1.
        int realIndex = position % titles.length;
        int type = types[realIndex];
        if (type == 1) {
            return R.drawable.cate_genre_selector;
        } else if (type == 2) {
            return R.drawable.cate_cast_selector;
        }
        return -1;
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
        // Uses the same index wrapping as getTextStyle, so a tab's drawable and its fragment
        // always come from the same type entry; unknown types produce no fragment.
        int realIndex = position % titles.length;
        int type = types[realIndex];
        if (type == 2) {
            return new CastFragment();
        } else if (type == 1) {
            return new GenreFragment();
        }
        return null;
    }

    public String titleAt(int position) {
        // Converts the page title to a String, turning a null or empty title into "" so callers
        // never get null.
        CharSequence cs = getPageTitle(position);
        return TextUtils.isEmpty(cs) ? "" : cs.toString();
    }
}
