/*
 * Hosts the bottom tab bar and serves as the TabHost its TabContainer calls back into.
 * createBuilder must come first: it adds a fresh TabContainer and returns its builder, whose
 * build() calls createController here, which may insert the ripple view beneath the tabs and
 * returns the controller. Every intercepted touch records its coordinates so a tapped tab's ripple
 * starts at the finger, while programmatic selection passes its own point to showRipple.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmeria.moviehunter.common.image.DensityUtils;
import com.obmeria.moviehunter.common.view.widget.bottomtab.listener.TabSelectedListener;

/**
 * Bottom tab bar: a TabContainer over an optional RippleBackgroundView that paints the selected
 * tab's colour behind the tabs. Its height is fixed at 56 dp.
 */
public class PagerBottomTabLayout extends FrameLayout implements TabHost {
    private Context context;
    private TabContainer tabContainer;
    private RippleBackgroundView rippleView;
    private float touchX;
    private float touchY;

    /**
     * Programmatic switching goes through animateToTab, which, unlike a tap, returns without
     * calling onRepeat when the tab is already selected.
     */
    private TabLayoutController controller = new TabLayoutController() {

        @Override public void selectTab(int position) {
            tabContainer.animateToTab(position);
        }

        @Override public void setTabListener(TabSelectedListener tabListener) {
            tabContainer.tabListener = tabListener;
        }

        @Override public void setBackgroundColor(int color) {
            PagerBottomTabLayout.this.setBackgroundColor(color);
        }
    };

    public PagerBottomTabLayout(Context context) {
        super(context);
        initialize(context);
    }

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PagerBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        setBackgroundColor(0xff000000);
    }

    /**
     * Must run before createController, showRipple or showRippleAtTouch, which all dereference
     * tabContainer.
     */
    public TabBuilder createBuilder() {
        tabContainer = new TabContainer(context);
        addView(tabContainer);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(lp);
        return tabContainer.begin(this);
    }

    /**
     * Uses the colour of the tab already made current by the container, so the container must
     * update currentIndex before calling.
     */
    @Override public void showRipple(float touchX, float touchY) {
        if (rippleView != null) {
            rippleView.addRipple(tabContainer.tabs.get(tabContainer.currentIndex).getTabColor(), touchX, touchY);
        }
    }

    @Override public void setRippleColor(int backgroundColor) {
        if (rippleView != null) {
            rippleView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * The ripple view is created when any bit in mode's 0xf0 mask is set, starting with the
     * selected tab's colour, and is added at index 0 so it draws behind the tabs. Without it, the
     * three ripple methods do nothing.
     */
    @Override public TabLayoutController createController() {
        if ((tabContainer.mode & 0x000000f0) > 0) {
            rippleView = new RippleBackgroundView(context);
            rippleView.setBackgroundColor(tabContainer.tabs.get(tabContainer.currentIndex).getTabColor());
            addView(rippleView, 0);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rippleView.setLayoutParams(lp);
        }

        return controller;
    }

    @Override public void showRippleAtTouch() {
        if (rippleView != null) {
            rippleView.addRipple(tabContainer.tabs.get(tabContainer.currentIndex).getTabColor(), touchX, touchY);
        }
    }

    /**
     * Records each touch passing through before the children see it, without intercepting;
     * showRippleAtTouch uses the last recorded point.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent e) {
        touchX = e.getX();
        touchY = e.getY();
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Children were measured with the parent's height spec; only the reported height is
     * overridden.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) DensityUtils.dpToPx(context, 56.0F));
    }
}
