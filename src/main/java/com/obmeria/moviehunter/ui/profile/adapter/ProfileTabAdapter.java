/*
 * Feeds a ViewPager with one ProfileListFragment per profile tab. setTabs swaps in the list and
 * notifies the pager, getCount reports zero for a null or empty list, each page title joins a
 * tab's name and count, and each fragment gets its tab's URL, with the last tab's fragment put
 * into subscribe mode.
 */
package com.obmeria.moviehunter.ui.profile.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.taldatec.common.pager.PageAdapter;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.ui.profile.ProfileListFragment;
import com.obmeria.moviehunter.ui.profile.model.ProfileTab;

import java.util.ArrayList;
import java.util.List;

public class ProfileTabAdapter extends PageAdapter {

    private Context context;
    private List<ProfileTab> tabs;

    public ProfileTabAdapter(BaseActivity activity, ViewPager viewPager) {
        super(activity,viewPager);
        this.context = activity;
        tabs = new ArrayList<>();
    }

    public void setTabs(List<ProfileTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (tabs==null||tabs.isEmpty())?0:tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Title example: a tab named "Likes" with count 12 gives "Likes . 12". The position must
        // be inside tabs, because get is called directly.
        StringBuilder sb = new StringBuilder(tabs.get(position).getName());
        sb.append(" . ").append(tabs.get(position).getCount());
        return sb.toString();
    }

    @Override
    public com.taldatec.common.base.BaseFragment createFragment(int position) {
        return createTabFragment(position);
    }

    public BaseFragment createTabFragment(int position) {
        final ProfileTab profileTab = tabs.get(position);
        ProfileListFragment fragment = new ProfileListFragment();
        fragment.tabUrl = profileTab.getUrl();
        // Only the final position sets subscribeMode. With two tabs, position 1 subscribes and
        // position 0 does not.
        if (position == tabs.size() - 1) {
            fragment.subscribeMode = true;
        }
        return fragment;
    }
}
