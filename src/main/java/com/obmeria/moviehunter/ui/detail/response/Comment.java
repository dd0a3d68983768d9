/*
 * Holds one comment record and fills it from a JSON DataObject. copyFrom clones another instance
 * field by field. parseFrom maps the server keys, converts the creation time and the image path,
 * and reports whether the record is usable.
 */
package com.obmeria.moviehunter.ui.detail.response;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.CommonUtils;

public class Comment {
    public String id;
    public String userId;
    public String resId;
    public String resData;
    public String createTime;
    public int count;
    public boolean isVoter;
    public String headPortrait;
    public String name;

    /**
     * Copies every field from the argument, which must not be null; string fields end up sharing
     * the same references.
     */
    public void copyFrom(Comment comment) {
        id = comment.id;
        userId = comment.userId;
        resId = comment.resId;
        resData = comment.resData;
        createTime = comment.createTime;
        count = comment.count;
        isVoter = comment.isVoter;
        headPortrait = comment.headPortrait;
        name = comment.name;
    }

    public boolean parseFrom(DataObject data) {
        id = data.getString("id");
        userId = data.getString("userid");
        resId = data.getString("resid");
        resData = data.getString("resdata");
        // create_time is in seconds and is multiplied by 1000 to get milliseconds before
        // formatting, e.g. 1500 becomes 1500000 ms.
        createTime = CommonUtils.formatTimestamp(data.getLong("create_time") * 1000L);
        count = data.getInt("count");
        // Any nonzero is_voter counts as true, so both 1 and 2 give true and 0 gives false.
        isVoter = data.getInt("is_voter") != 0;
        headPortrait = ServerConfig.toImageUrl(data.getString("headportrait"));
        name = data.getString("name");
        // All fields are assigned first. The result is true only when both id and resid are
        // non-empty, and callers decide whether to drop the record.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(resId);
    }
}
