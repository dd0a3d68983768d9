/*
 * Shows one fragment at a time in a single container, hiding the others instead of destroying
 * them, and dispatches onPageShow/onPageHide to BaseFragment pages. setCurrentItem builds one
 * transaction over every adapter position: the target is shown (added on first use, or removed and
 * re-added when rebuild is true) and every other position is hidden. Fragments are found again
 * through the adapter title of each position, which serves as the fragment tag, so titles must be
 * distinct. currentPosition is the shared switching state, fed by setCurrentItem, restoreState and
 * setDefaultPosition.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldatec.common.util.MainHandler;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.view.adapter.TabProvider;

/**
 * 在同一容器中切换fragment,切换时fragment只隐藏不销毁
 * <p/>
 * 主要分为两块功能
 * <p/>
 * 1. 显示与隐藏
 * 2. 显示与隐藏回调的分发调用
 */

public class FragmentSwitcher {

    /**
     * Supplies the count, the fragment for each position and the title used as that fragment's
     * tag.
     */
    private TabProvider adapter;

    private FragmentManager fragmentManager;

    private int containerId;

    /**
     * -1 means no page chosen yet; setDefaultPosition replaces it only while it is still -1.
     */
    private int currentPosition = -1;

    /**
     * Fallback for restoreState when the bundle holds no saved position.
     */
    private int defaultPosition;

    public FragmentSwitcher(FragmentManager fragmentManager, TabProvider adapter, int containerId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerId = containerId;
    }

    /**
     * Reuses a fragment already tagged with the position's title or creates one through
     * addFragment; the cast requires every tagged fragment to be a BaseFragment.
     */
    private void showFragment(int position, FragmentTransaction ft) {
        String tag = adapter.getTitle(position);
        final BaseFragment f = (BaseFragment) fragmentManager.findFragmentByTag(tag);

        if (f == null) {
            addFragment(position, ft);
        } else {
            ft.show(f);
            // Posted so onPageShow runs on a later main-loop pass rather than while the
            // transaction is still being built.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    f.onPageShow();
                }
            });
        }
    }

    private void hideFragment(int position, FragmentTransaction ft) {
        String tag = adapter.getTitle(position);
        final BaseFragment f = (BaseFragment) fragmentManager.findFragmentByTag(tag);

        if (f != null) {
            ft.hide(f);
            // Only the page that was current before this switch gets onPageHide; the other pages
            // were already hidden and are hidden again silently. This works because setCurrentItem
            // updates currentPosition after its loop.
            if (currentPosition == position) {
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        f.onPageHide();
                    }
                });
            }
        }
    }

    /**
     * A newly added page also gets onPageShow, so a page is told it is shown whether it was
     * created or reused.
     */
    private void addFragment(int position, FragmentTransaction ft) {
        final BaseFragment f = (BaseFragment) adapter.getItem(position);
        String tag = adapter.getTitle(position);
        ft.add(containerId, f, tag);
        if (f != null) {
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    f.onPageShow();
                }
            });
        }

    }

    /**
     * Used by the rebuild path so the old instance is dropped before a new one is added under the
     * same tag in the same transaction.
     */
    private void removeFragment(int position, FragmentTransaction ft) {
        String tag = adapter.getTitle(position);
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            ft.remove(f);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, false);
    }

    public void setCurrentItem(int position, boolean rebuild) {
        setCurrentItem(position, rebuild, true);
    }


    /**
     * commit true uses commit(); false uses commitAllowingStateLoss(), which does not throw after
     * the host's state was saved. Example with 3 pages, current 0, setCurrentItem(2): page 0 is
     * hidden with onPageHide, page 1 is hidden silently, page 2 is shown with onPageShow, then
     * currentPosition becomes 2.
     */
    public void setCurrentItem(int position, boolean rebuild, boolean commit) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        final int N = adapter.getCount();
        for (int i = 0; i < N; i++) {
            if (position == i) {
                if (rebuild) {
                    removeFragment(position, ft);
                    addFragment(position, ft);
                } else {
                    showFragment(i, ft);
                }
            } else {
                hideFragment(i, ft);
            }
        }

        // Must come after the loop: hideFragment compares against the previous value to pick the
        // page that gets onPageHide.
        currentPosition = position;

        if (commit) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Restores the number only and makes no transaction, so setCurrentItem is still needed to show
     * the page; a null bundle leaves currentPosition unchanged.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("extra_current_position", defaultPosition);
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putInt("extra_current_position", currentPosition);
    }

    public void setDefaultPosition(int position) {
        this.defaultPosition = position;
        if (currentPosition == -1) {
            currentPosition = defaultPosition;
        }
    }
}
