/*
 * Lets callers select a bottom tab, set the selection listener and set the bar's background
 * colour.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

import com.obmeria.moviehunter.common.view.widget.bottomtab.listener.TabSelectedListener;

public interface TabLayoutController {
    void selectTab(int position);

    void setTabListener(TabSelectedListener tabListener);

    void setBackgroundColor(int color);
}
