/*
 * The contract for a page's loading overlay: attach binds it to the content and a retry callback,
 * then load and network events drive its state.
 */
package com.taldatec.common.ui.page;

import android.view.View;

/**
 * Loading state overlay of a page.
 */
public interface PageView {

    void attach(View pageChild, PageCallback callback);

    void onLoadStart();

    /**
     * success false shows the retry state.
     */
    void onLoadFinish(boolean success);

    void setNetworkAvailable(boolean available);

    void setOutsideOfPager(boolean outsideOfPager);

}
