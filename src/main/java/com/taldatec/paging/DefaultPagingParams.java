/*
 * Paging anchors and page size, sent with each request and refreshed from each response. parse
 * copies manual_pos, default_pos and hasmore from the response root. toMap turns the two anchors
 * and limit back into string request parameters. limit is not read from the response, so it stays
 * 15 unless assigned directly.
 */
package com.taldatec.paging;

import com.taldatec.common.json.DataObject;

import java.util.HashMap;
import java.util.Map;

public class DefaultPagingParams implements PagingParams {

    /**
     * 手动标签锚点
     */
    public int manualPos = 0;

    /**
     * 自动推荐锚点
     */
    public int defaultPos = 0;

    /**
     * 每页数量
     */
    public int limit = 15;

    public boolean hasMore = true;


    public void setManualPos(int newManualPos) {
        manualPos = newManualPos;
    }

    @Override
    public void parse(DataObject dataObject) {
        manualPos = dataObject.getInt("manual_pos");
        defaultPos = dataObject.getInt("default_pos");
        // hasMore starts true until a parse. CardListParser then forces it to false when retCode
        // is -10.
        hasMore = dataObject.getBool("hasmore");
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public Map<String, String> toMap() {
        // With the defaults this yields manual_pos=0, default_pos=0 and limit=15; hasMore is not
        // included.
        Map<String,String> map = new HashMap<String,String>();
        map.put("manual_pos",String.valueOf(manualPos));
        map.put("default_pos",String.valueOf(defaultPos));
        map.put("limit",String.valueOf(limit));
        return map;
    }

    public int getManualPos() {
        return manualPos;
    }
}
