/*
 * Supplies the page count, each page's fragment and each page's title for tabs.
 */
package com.obmeria.moviehunter.common.view.adapter;

import android.support.v4.app.Fragment;

/**
 * 提供页数、每页内容和标题
 */
public interface TabProvider {
    int getCount();
    Fragment getItem(int position);
    String getTitle(int position);
}
