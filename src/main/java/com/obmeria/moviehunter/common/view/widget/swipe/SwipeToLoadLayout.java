/*
 * Wraps a list in a pull-down header and a bottom footer that it adds itself after inflation. A
 * downward drag from the list's top is intercepted and moves the header by half the finger's
 * travel. On release, the drag either starts a refresh or snaps back. setRefreshing and
 * setLoadingMore are the single entry points that move views and call the listeners, and their
 * early returns keep each listener from firing twice for one state change. finishRefresh shows a
 * message and closes the header after a delay.
 */
package com.obmeria.moviehunter.common.view.widget.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeria.moviehunter.common.image.DensityUtils;

/**
 * Pull-to-refresh and load-more around its first child (the list). Pulling the list down past the
 * header's height starts a refresh; setLoadingMore(true) shows the footer and starts a load.
 * Style 1 (header or footer) keeps the list still under it; other styles move the list with it.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private View target;
    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ProgressBar footer;
    /**
     * Header and footer sizes in px, from 56 and 48 dp and truncated; at density 3 they are 168
     * and 144.
     */
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private int headerStyle;
    private int footerStyle;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;
    /**
     * How far the header is pulled open, in px: 0 is closed and headerHeight is fully open.
     */
    private float offset;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) DensityUtils.dpToPx(context, 56);
        footerHeight = (int) DensityUtils.dpToPx(context, 48);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list must be the first child in XML. Header and footer are added after it, so they
        // draw on top of it.
        target = getChildAt(0);
        header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(getContext());
        header.addView(headerProgress);
        headerText = new TextView(getContext());
        header.addView(headerText);
        header.setTranslationY(-headerHeight);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        footer = new ProgressBar(getContext());
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            setLoadingMore(false);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setHeaderStyle(int style) {
        headerStyle = style;
    }

    public void setFooterStyle(int style) {
        footerStyle = style;
    }

    /** Opens the header and, when it was closed, tells the listener; false closes it. */
    public void setRefreshing(boolean refresh) {
        // Repeated calls with the same state do nothing, so the listener runs once per refresh.
        if (refresh == refreshing) return;
        refreshing = refresh;
        if (refresh) {
            headerProgress.setVisibility(VISIBLE);
            headerText.setText(null);
            moveHeader(headerHeight);
            if (refreshListener != null) refreshListener.onRefresh();
        } else {
            moveHeader(0);
        }
    }

    /** Shows the message in the header, then closes it after delay ms. */
    public void finishRefresh(String message, int delay) {
        headerProgress.setVisibility(GONE);
        headerText.setText(message);
        // If the refresh was cancelled before the delay passes, the posted close does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, delay);
    }

    public void cancelRefresh() {
        setRefreshing(false);
    }

    /** Shows the footer and, when it was hidden and loading more is on, tells the listener. */
    public void setLoadingMore(boolean loading) {
        // Requests to start while disabled are ignored, but stopping always goes through.
        if (loading == loadingMore || (loading && !loadMoreEnabled)) return;
        loadingMore = loading;
        footer.setVisibility(loading ? VISIBLE : GONE);
        if (footerStyle != 1 && target != null) {
            // Moves the list up by the footer height so the footer sits below the list's end.
            target.setTranslationY(loading ? -footerHeight : 0);
        }
        if (loading && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    private void moveHeader(float y) {
        offset = y;
        // The header's top follows y: at 0 it sits just above the view, and at headerHeight it is
        // fully shown.
        header.setTranslationY(y - headerHeight);
        if (headerStyle != 1 && target != null) {
            target.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or with no list, touches pass straight to the children.
        if (!refreshEnabled || refreshing || target == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollVertically(target, -1) returns false when the list is at its top, so
                // only a downward pull from there is taken.
                if (event.getY() - downY > touchSlop && !ViewCompat.canScrollVertically(target, -1)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event lets this view receive the moves when no child takes the
                // touch.
                return refreshEnabled && !refreshing;
            case MotionEvent.ACTION_MOVE:
                dragging |= refreshEnabled && !refreshing && event.getY() - downY > touchSlop;
                // The header moves by half the finger's travel: a 400 px pull moves it 200 px, and
                // upward moves clamp at 0.
                if (dragging) moveHeader(Math.max(0, (event.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // At density 3 the header is 168 px, so the finger must travel at least 336 px
                    // past the down point to start a refresh.
                    if (offset >= headerHeight) {
                        offset = 0;
                        setRefreshing(true);
                    } else {
                        moveHeader(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
