/*
 * Hosts the four main pages behind a bottom tab bar; while tag onboarding is not done, it forwards
 * there and finishes at once. Tab titles and icons come from parallel resource arrays. The
 * activity is handed to the switcher as its TabProvider, supplying the count, the titles and new
 * pages. Tab selections drive the switcher, whose current position is saved and restored across
 * recreation, and EventBus main events are received while the activity lives.
 */
package com.obmeria.moviehunter.ui.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.adapter.TabProvider;
import com.obmeria.moviehunter.common.view.widget.FragmentSwitcher;
import com.obmeria.moviehunter.common.view.widget.bottomtab.PagerBottomTabLayout;
import com.obmeria.moviehunter.common.view.widget.bottomtab.TabBuilder;
import com.obmeria.moviehunter.common.view.widget.bottomtab.TabItem;
import com.obmeria.moviehunter.common.view.widget.bottomtab.TabLayoutController;
import com.obmeria.moviehunter.common.view.widget.bottomtab.listener.TabSelectedListener;
import com.obmeria.moviehunter.ui.category.CategoryFragment;
import com.obmeria.moviehunter.ui.explore.ExploreFragment;
import com.obmeria.moviehunter.ui.favorite.FavoriteFragment;
import com.obmeria.moviehunter.ui.profile.ProfileFragment;
import com.obmeria.moviehunter.ui.tagsubscribe.TagSubscribeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: bottom tabs switching the home, explore, category and profile pages, each page
 * kept while hidden.
 */
public class MainActivity extends BaseActivity implements TabProvider, TabSelectedListener {
    private String[] titles;
    private FragmentSwitcher switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first run goes to tag onboarding, which comes back here when done or skipped.
        if (!AppPrefs.getInstance(this).isTagSubscribeDone()) {
            startActivity(new Intent(this, TagSubscribeActivity.class));
            finish();
            // Returning here leaves the switcher null and skips the EventBus registration, which
            // is why onSaveInstanceState and onDestroy both guard against that path.
            return;
        }
        setContentView(R.layout.activity_main);
        initViews();
        titles = getResources().getStringArray(R.array.main_tab_titles);
        switcher = new FragmentSwitcher(getSupportFragmentManager(), this, R.id.main_content);
        // The default is set before restoring, so a saved position can replace it on recreation.
        switcher.setDefaultPosition(0);
        switcher.restoreState(savedInstanceState);

        PagerBottomTabLayout tabLayout = (PagerBottomTabLayout) findView(R.id.main_tab);
        TabBuilder builder = tabLayout.createBuilder();
        TypedArray icons = getResources().obtainTypedArray(R.array.main_tab_icons);
        // Icon i and title i must line up; an index past the end of the icons array yields
        // resource id 0.
        for (int i = 0; i < titles.length; i++) {
            builder.addTab(new TabItem(this, icons.getResourceId(i, 0), titles[i],
                    getResources().getColor(R.color.main_tab_bg), titles[i]));
        }
        // The TypedArray must be recycled once every icon id has been read.
        icons.recycle();
        TabLayoutController controller = builder.build();
        controller.setTabListener(this);
        // Selecting the switcher's position makes the highlighted tab match the page shown after
        // recreation.
        controller.selectTab(switcher.getCurrentPosition());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (switcher != null) {
            switcher.saveState(outState);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position above 2 maps to the profile page, so the four titles and this switch must
        // stay in step.
        switch (position) {
            case 0:
                return FavoriteFragment.newInstance();
            case 1:
                return ExploreFragment.newInstance();
            case 2:
                return new CategoryFragment();
            default:
                return ProfileFragment.newInstance();
        }
    }

    @Override
    public String getTitle(int position) {
        return titles[position];
    }

    @Override
    public void onSelected(int index, Object tag) {
        // The tag, set to the tab title when the tabs were built, goes unused; the index alone
        // picks the page.
        switcher.setCurrentItem(index);
    }

    /**
     * Reselecting the current tab does nothing.
     */
    @Override
    public void onRepeat(int index, Object tag) {
    }

    /** A card list of a tab lost the network: the network-error bar shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        // Only type 1 is acted on, and its value is passed through as the snack bar kind; any
        // other type is ignored.
        if (event.type == 1) {
            showSnackBar(event.value);
        }
    }

    @Override
    protected String getPageName() {
        return "main";
    }
}
