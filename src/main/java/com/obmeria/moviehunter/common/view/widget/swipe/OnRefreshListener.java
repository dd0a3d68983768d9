/*
 * Invoked synchronously from setRefreshing(true), after the header has moved open.
 */
package com.obmeria.moviehunter.common.view.widget.swipe;

/**
 * Called when SwipeToLoadLayout starts refreshing.
 */
public interface OnRefreshListener {
    void onRefresh();
}
