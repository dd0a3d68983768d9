/*
 * Paging parameters: offset and limit are sent as request parameters, while hasMore is read from a
 * response payload and kept, but toMap leaves it out.
 */
package com.obmeria.moviehunter.paging;

import com.taldatec.paging.PagingParams;
import com.taldatec.common.json.DataObject;

import java.util.HashMap;
import java.util.Map;

public class PageRequest implements PagingParams {

    public int offset = 0;

    /**
     * Default page size. parse does not set it, so a parsed request keeps 10.
     */
    public int limit = 10;

    public boolean hasMore = true;

    public static PageRequest fromJson(DataObject payload) {
        final PageRequest pageRequest = new PageRequest();
        pageRequest.parse(payload);
        return pageRequest;
    }

    @Override
    public void parse(DataObject payload) {
        this.offset = payload.getInt("offset");
        hasMore = payload.getBool("hasmore");
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Builds the request parameters; all values are converted to strings.
     */
    @Override
    public Map<String, String> toMap() {
        // Example: offset 20, limit 10 gives {offset=20, limit=10}.
        Map<String, String> params = new HashMap<String, String>();

        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        return params;
    }
}
