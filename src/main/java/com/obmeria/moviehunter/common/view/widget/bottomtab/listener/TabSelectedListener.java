/*
 * Receives both the tab's index and the tag given to it, so listeners may key on either.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab.listener;

/**
 * Tab taps: a newly selected tab, or a tap on the tab already selected. tag is the tab's tag.
 */
public interface TabSelectedListener {
    void onSelected(int index, Object tag);

    void onRepeat(int index, Object tag);
}
