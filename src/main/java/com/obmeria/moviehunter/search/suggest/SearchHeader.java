/*
 * Reads a recommend flag and video and tag totals, defaulting to false and zero; parse succeeds
 * only when videoTotal is above zero.
 */
package com.obmeria.moviehunter.search.suggest;

import com.taldatec.common.json.DataObject;

public class SearchHeader {

    public boolean isRecommend = false;
    public int videoTotal = 0;
    public int tagTotal = 0;

    public SearchHeader() {
    }

    public boolean parse(DataObject obj) {
        isRecommend = obj.getBoolOr("isRecommend", false);
        videoTotal = obj.getIntOr("video_total", 0);
        tagTotal = obj.getIntOr("tag_total", 0);
        return videoTotal > 0;
    }

}
