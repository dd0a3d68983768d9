/*
 * A type-1 search item that gives TagsView its name, a label id, and text and background color
 * resource ids; both color ids default to zero.
 */
package com.obmeria.moviehunter.search.suggest;

import com.obmeria.moviehunter.common.view.TagsView;

public class TagItem extends SearchItem implements TagsView.Tag {

    public String labelId;
    public int textColorRes = 0;
    public int backgroundColorRes = 0;

    public TagItem() {
        this.type = 1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getTextColorRes() {
        return textColorRes;
    }

    @Override
    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    @Override
    public String getLabelId() {
        // The label id, not the display name.
        return labelId;
    }
}
