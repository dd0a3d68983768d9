/*
 * Gives CategoryListFragment the top-level cast path; loading and paging happen there.
 */
package com.obmeria.moviehunter.ui.category;

/**
 * Grid of the top-level casts; an item opens its label page.
 */
public class CastFragment extends CategoryListFragment {

    @Override
    protected String getPath() {
        return "/Video/Cast";
    }
}
