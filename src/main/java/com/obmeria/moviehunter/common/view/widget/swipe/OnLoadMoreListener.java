/*
 * Invoked synchronously from setLoadingMore(true), after the footer is shown.
 */
package com.obmeria.moviehunter.common.view.widget.swipe;

/**
 * Called when SwipeToLoadLayout starts loading more.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
