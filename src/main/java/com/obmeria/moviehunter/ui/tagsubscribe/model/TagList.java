/*
 * Turns the JSON array in a tag-list response into a TagList. newParser() wraps a parse callback
 * in an ArrayDataParser, and that callback calls parseJson on the array it is given. parseJson
 * keeps only objects whose TagItem.parse succeeds, so entries without a tag_id are skipped. A null
 * or empty array is logged and leaves tags as the initial empty list, so callers get an empty list
 * rather than null from this code.
 */
package com.obmeria.moviehunter.ui.tagsubscribe.model;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ArrayDataParser;

import java.util.ArrayList;
import java.util.List;

public class TagList {
    public List<TagItem> tags = new ArrayList<>();

    public static ArrayDataParser<TagList> newParser() {
        return new ArrayDataParser<>(new ResponseParser<ArrayAccessor, TagList>() {
            @Override
            public TagList parse(ArrayAccessor json, Response result) {
                TagList data = new TagList();
                data.parseJson(json);
                return data;
            }
        });
    }

    public void parseJson(ArrayAccessor jsonInfo) {
        if (jsonInfo == null) {
            LogUtil.logErrorTagged("FavTagList", "jsonInfo is null");
            return;
        }
        int len = jsonInfo.length();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                DataObject obj = jsonInfo.getObject(i);
                TagItem item = new TagItem();
                if (item.parse(obj)) {
                    tags.add(item);
                }
            }
        } else {
            LogUtil.logErrorTagged("FavTagList", "data empty");
        }
    }
}
