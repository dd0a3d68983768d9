/*
 * RecyclerView that reports the range of on-screen item positions to a PositionListener when
 * scrolling starts and when it stops. Reporting stays off until enableExposure is called. After
 * that, the first non-idle scroll state reports once and every return to idle reports again, and
 * reportExposure skips any range equal to the last one reported. Setting an adapter that is itself
 * a PositionListener makes that adapter the listener.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.taldatec.cardx.stat.PositionListener;
import com.taldatec.common.logging.LogUtil;

/**
 * @describe 曝光类
 */
public class ExposureRecyclerView extends RecyclerView {
    private RecyclerView.OnScrollListener scrollListener;
    private PositionListener positionListener;

    private boolean exposureEnabled = false;
    /**
     * When true, only fully visible items count; when false, partly visible items count too.
     */
    private boolean completeVisibleStat = true;

    /**
     * Set on the first non-idle state and never reset, so later scrolls report only when they
     * reach idle.
     */
    private boolean exposureReported = false;

    public ExposureRecyclerView(Context context) {
        super(context);
        initListener();
    }

    public ExposureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public ExposureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    /**
     * These start at -1 so the first valid range always differs from them and gets reported.
     */
    private int firstItem = -1;
    private int lastItem = -1;

    private void reportExposure(RecyclerView recyclerView) {
        // The layout manager must be a LinearLayoutManager or a subclass of it, or this cast
        // throws.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItemT;
        int lastItemT;
        if (completeVisibleStat) {
            // These return -1 when no item qualifies, for example when the list is empty.
            firstItemT = layoutManager.findFirstCompletelyVisibleItemPosition();
            lastItemT = layoutManager.findLastCompletelyVisibleItemPosition();
        } else {
            firstItemT = layoutManager.findFirstVisibleItemPosition();
            lastItemT = layoutManager.findLastVisibleItemPosition();
        }

        // Negative positions are ignored. A report needs either end to differ from the last one:
        // after 0..4, a range of 0..4 is not reported, but 0..5 is.
        if (firstItemT >= 0 && lastItemT >= 0 && (firstItem != firstItemT || lastItem != lastItemT)) {
            firstItem = firstItemT;
            lastItem = lastItemT;
            LogUtil.logDebugTagged("ExposureRecyclerView", "first item:" + firstItemT + " last item:" + lastItemT);

            if(positionListener != null) {
                positionListener.onChanged(firstItemT, lastItemT);
            }
        }
    }

    private void initListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!exposureEnabled) {
                    LogUtil.logDebugTagged("ExposureRecyclerView", "exposure stat is disabled");
                    return;
                }
                if (newState == SCROLL_STATE_IDLE) {
                    reportExposure(recyclerView);
                } else if (!exposureReported) {
                    exposureReported = true;
                    reportExposure(recyclerView);
                }
            }
        };
        addOnScrollListener(scrollListener);
    }

    public void setExposureListener(PositionListener exposureListener) {
        this.positionListener = exposureListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if(adapter instanceof PositionListener) {
            // This replaces any listener set earlier, and a later setExposureListener call
            // replaces it in turn.
            this.setExposureListener((PositionListener)adapter);
        }
    }

    public void setCompleteVisibleStat(boolean completeVisibleStat) {
        this.completeVisibleStat = completeVisibleStat;
    }

    public void enableExposure() {
        exposureEnabled = true;
    }

}
