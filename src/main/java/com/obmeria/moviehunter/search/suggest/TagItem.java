package com.obmeria.moviehunter.search.suggest;

import com.obmeria.moviehunter.common.view.TagsView;

/**
 * A tag entry, type 1.
 */
public class TagItem extends SearchItem implements TagsView.Tag {

    public String tagName;
    public int count = 0;
    public int index = 0;

    public TagItem() {
        this.type = 1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getTextColorRes() {
        return count;
    }

    @Override
    public int getBackgroundColorRes() {
        return index;
    }

    @Override
    public String getLabelId() {
        // The label id is tagName, not the display name.
        return tagName;
    }
}
