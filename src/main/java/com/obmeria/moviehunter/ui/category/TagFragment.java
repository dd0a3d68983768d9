/*
 * Gives CategoryListFragment the per-tag video path, which is queried with this fragment's tag_id
 * argument.
 */
package com.obmeria.moviehunter.ui.category;

/**
 * Grid of one tag's videos (argument "tag_id"); an item opens its label page.
 */
public class TagFragment extends CategoryListFragment {

    @Override
    protected String getPath() {
        return "/Video/TagVideo";
    }
}
