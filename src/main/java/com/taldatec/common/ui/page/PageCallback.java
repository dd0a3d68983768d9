/*
 * A retry hook passed to PageView.attach along with the page's child view.
 */
package com.taldatec.common.ui.page;

/**
 * Receives the retry a PageView offers after a failed load.
 */
public interface PageCallback {

    void onRetry();

}
