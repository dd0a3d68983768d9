/*
 * Callback through which TagLoader hands its current tag list to a waiting screen.
 */
package com.obmeria.moviehunter.ui.tagsubscribe;

import com.obmeria.moviehunter.ui.tagsubscribe.model.TagItem;

import java.util.List;

public interface TagsLoadedListener {
    void onTagsLoaded(List<TagItem> data);
}
