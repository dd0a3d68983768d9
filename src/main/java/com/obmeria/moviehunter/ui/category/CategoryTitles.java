/*
 * Pairs string-array titles from resources with fixed page-type codes for the two pagers. A title
 * array and its type array are matched by index, so each resource array has to list its titles in
 * the same order as the codes.
 */
package com.obmeria.moviehunter.ui.category;

import android.content.res.Resources;

import com.obmeria.moviehunter.R;

/**
 * Titles and page types of the category pagers: 1 genres, 2 casts; for one tag 11 casts, 12 videos.
 */
public class CategoryTitles {

    public static String[] getCategoryTitles(Resources res) {
        return res.getStringArray(R.array.category_titles);
    }

    public static int[] getCategoryTypes() {
        return new int[]{1, 2};
    }

    public static String[] getTagPageTitles(Resources res) {
        return res.getStringArray(R.array.category_tag_page_titles);
    }

    public static int[] getTagPageTypes() {
        return new int[]{11, 12};
    }
}
