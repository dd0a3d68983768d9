/*
 * Drives a PageAdapter-backed ViewPager in a Robolectric activity and checks the order of the lazy
 * init/release and show/hide callbacks from its two pages. Each Page writes to the shared static
 * lists, so each test clears the list it checks before it builds a new activity. enterFirstPage
 * builds the activity, selects page 0 and confirms that only that page was initialised. The tests
 * then switch pages through the pager, through the adapter, or by calling the adapter's
 * page-change callbacks directly. They idle the main looper so queued work runs before the
 * assertions.
 */
package com.taldatec.common.pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.base.BaseFragment;
import com.taldatec.common.base.SuperActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAdapterTest {

    /**
     * Static because the adapter creates the pages inside the activity. Entries stay across tests
     * until enterFirstPage clears the list.
     */
    static final List<String> events = new ArrayList<>();
    /**
     * Positions of the pages currently shown; only destroyingTheShownPageHidesIt clears and reads
     * it.
     */
    static final List<Integer> shown = new ArrayList<>();

    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            super.onCreateView(inflater, container, state);
            return new View(getActivity());
        }
        @Override protected void onLazyInit() { events.add("init " + getArguments().getInt("p")); }
        @Override protected void onLazyRelease() { events.add("release " + getArguments().getInt("p")); }
        @Override public void onPageShow() { shown.add(getArguments().getInt("p")); }
        /**
         * The Integer cast selects List.remove(Object), so the position's value is removed rather
         * than the element at that index.
         */
        @Override public void onPageHide() { shown.remove((Integer) getArguments().getInt("p")); }
    }

    public static class PagerActivity extends SuperActivity {
        ViewPager pager;
        PageAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            setContentView(pager);
            adapter = new PageAdapter(this, pager) {
                @Override
                public BaseFragment createFragment(int position) {
                    Page page = new Page();
                    Bundle args = new Bundle();
                    args.putInt("p", position);
                    page.setArguments(args);
                    return page;
                }
                @Override
                public int getCount() {
                    return 2;
                }
            };
            pager.setAdapter(adapter);
            // The adapter is also the page-change listener, which is why a test can call
            // onPageScrollStateChanged and onPageSelected on it directly.
            pager.addOnPageChangeListener(adapter);
        }
    }

    @Test
    public void selectingAPageLeavesTheOldOneAndEntersTheNew() {
        PagerActivity activity = enterFirstPage();

        activity.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init 0, release 0, init 1]", events.toString());
    }

    @Test
    public void setCurrentPageLeavesTheSelectedPage() {
        PagerActivity activity = enterFirstPage();
        activity.adapter.setCurrentPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init 0, release 0, init 1]", events.toString());
    }

    @Test
    public void swipingBackBeforeIdleEntersTheFirstPageAgain() {
        PagerActivity activity = enterFirstPage();
        // Settling starts, and the selection moves to page 1 and back to 0 before idle. The
        // expected trace has page 0 released and entered again, and page 1 never initialised.
        activity.adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        activity.adapter.onPageSelected(1);
        activity.adapter.onPageSelected(0);
        activity.adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals("[init 0, release 0, init 0]", events.toString());
    }

    private static PagerActivity enterFirstPage() {
        events.clear();
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
        activity.adapter.setCurrentPage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is not initialised here even though the pager may already hold it, so init
        // follows selection only.
        assertEquals("[init 0]", events.toString());
        return activity;
    }

    @Test
    public void destroyingTheShownPageHidesIt() {
        shown.clear();
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class).setup();
        // setup alone leaves page 0 shown; destroying the activity must hide it and empty the
        // list.
        assertEquals("[0]", shown.toString());
        controller.destroy();
        assertEquals("[]", shown.toString());
    }
}
