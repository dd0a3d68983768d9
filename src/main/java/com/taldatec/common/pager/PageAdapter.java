package com.taldatec.common.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.taldatec.common.base.BaseFragment;
import com.taldatec.common.base.ISuperActivity;
import com.taldatec.common.util.MainHandler;

/**
 * Creates one BaseFragment per position on demand and keeps only the selected page entered: the
 * old page is left before the new one is entered.
 */
public abstract class PageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private SparseArray<BaseFragment> fragments;
    private ViewPager viewPager;

    /**
     * Optional; receives the paging callbacks this adapter forwards.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private PageSelectionListener selectionListener;

    /**
     * Last state passed to onPageScrollStateChanged. A newly selected page is entered only while this is 0.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int selectedPosition;
    private int cachedCount;

    /**
     * Clearing the activity's saved state, together with the two final overrides below that return
     * null and do nothing, means fragments are never restored from a previous instance.
     */
    public PageAdapter(ISuperActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        viewPager = pager;
        fragments = new SparseArray<BaseFragment>();

        // 清除被系统保存的Fragment
        activity.setClearSavedState(true);
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
        }
    }

    /**
     * Positions at or past getCount() are ignored, and getItem(position) may create the fragment here. With
     * smoothScroll, entering and onPageShown run later in a task posted to the main handler.
     */
    protected void selectPage(final int position,boolean smoothScroll) {
        if (position < getCount()) {
            Fragment fragment = getItem(position);
            if (fragment != null && (fragment instanceof BaseFragment)) {
                final BaseFragment page = (BaseFragment) fragment;
                if (smoothScroll) {
                    MainHandler.get().post(new Runnable() {

                        @Override
                        public void run() {
                            page.enterPage();
                            if (selectionListener != null) {
                                selectionListener.onPageShown(position);
                            }
                        }

                    });

                } else {
                    page.enterPage();
                    if (selectionListener != null) {
                        selectionListener.onPageShown(position);
                    }
                }
            }
        }
    }

    @Override
    public final void restoreState(Parcelable state,ClassLoader loader) {
        // 不恢复保存的 Fragments
    }

    @Override
    public final void destroyItem(ViewGroup container,int position,Object object) {
        super.destroyItem(container,position,object);

        // Drop the cached fragment so the next getItem(position) creates a fresh one.
        fragments.delete(position);
    }

    /**
     * 创建Fragment,子类实现
     */
    public abstract BaseFragment createFragment(int position);

    /**
     * The lazy-load and tab-page flags must be set before the fragment's onCreateView, because
     * BaseFragment throws after that. A null from createFragment is not cached, so it is asked for
     * again on the next call.
     */
    @Override
    public final Fragment getItem(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = createFragment(position);
            if (fragment != null) {
                fragment.setLazyLoad(true);
                fragment.setTabPage(true);

                fragments.append(position,fragment);
            }

        }
        return fragment;
    }

    /**
     * The offscreen limit only ever grows. If getCount() goes from 3 to 5, the limit becomes 5; if it
     * then drops to 2, the limit stays 5.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (getCount() > 0) {
            if (getCount() > cachedCount) {
                viewPager.setOffscreenPageLimit(getCount());
            }
        }

        cachedCount = getCount();
    }

    /**
     * The previous page is left at once. The new page is entered now only if scrolling is idle
     * (state 0); otherwise onPageScrollStateChanged enters the current item when the state returns to 0.
     */
    @Override
    public void onPageSelected(int position) {
        if (selectedPosition != position) {
            unselectPage(selectedPosition);
            // -1: no page stays entered until the scrolling settles
            selectedPosition = -1;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                selectedPosition = position;
                selectPage(selectedPosition,false);
            }
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * When scrolling settles at 0, enter the current item if it differs from the recorded
     * selection.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            final int position = viewPager.getCurrentItem();
            if (position != selectedPosition) {
                selectedPosition = position;
                selectPage(selectedPosition,false);
            }
        }

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    public void setCurrentPage(int position) {
        if (position >= 0 && getCount() > 0 && position < getCount()) {
            if (position != selectedPosition) {
                unselectPage(selectedPosition);
            }
            selectedPosition = position;
            selectPage(selectedPosition,true);
        }
    }

    /**
     * May create the fragment through getItem(position) just to leave it.
     */
    protected void unselectPage(int position) {
        if (position >= 0 && position < getCount()) {
            Fragment fragment = getItem(position);
            if (fragment != null && (fragment instanceof BaseFragment)) {
                ((BaseFragment) fragment).leavePage();
                if (selectionListener != null) {
                    selectionListener.onPageHidden(position);
                }
            }
        }
    }

    public static interface PageSelectionListener {

        public void onPageShown(int position);

        public void onPageHidden(int position);

    }


}
