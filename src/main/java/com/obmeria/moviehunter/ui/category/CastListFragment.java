/*
 * Gives CategoryListFragment the per-tag cast path, which is queried with this fragment's tag_id
 * argument.
 */
package com.obmeria.moviehunter.ui.category;

/**
 * Grid of one tag's casts (argument "tag_id"); an item opens its label page.
 */
public class CastListFragment extends CategoryListFragment {

    @Override
    protected String getPath() {
        return "/Video/TagCast";
    }
}
