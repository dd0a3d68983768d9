/*
 * Parses one page of comments: every element of the data array becomes a Comment, and the page's
 * offset and hasmore flag are read alongside for paging.
 */
package com.obmeria.moviehunter.ui.detail.response;

import java.util.ArrayList;
import java.util.List;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;

public class CommentList {
    public boolean hasMore;
    public int offset;
    public List<Comment> comments;

    public boolean parseFrom(DataObject data) {
        comments = new ArrayList<Comment>();
        ArrayAccessor array = data.getArray("data");
        if (array != null) {
            array.forEach(new Json.ElementCallback<DataObject>() {
                @Override
                public void onItem(DataObject item, int index, int count) {
                    Comment p = new Comment();
                    // The validity result of Comment.parseFrom is ignored, so records without id
                    // or resid are still added.
                    p.parseFrom(item);
                    comments.add(p);
                }

                @Override
                public void onError(JsonException e, int index, int count) {
                }
            });
        }

        offset = data.getInt("offset");
        // A missing hasmore key counts as true.
        hasMore = data.getBoolOr("hasmore", true);
        // Succeeds when the page has comments or the server says it is the last page; an empty
        // page with hasMore true returns false, e.g. 0 comments and no hasmore key.
        return comments.size() > 0 || !hasMore;
    }
}
