/*
 * Holds the parsed detail of one video: the main VideoInfo, optional share data, a list of
 * recommended videos and the hot comments. parseFrom fills all four from one DataObject. It keeps
 * only recommendations that parse successfully but adds every hot comment regardless, and it
 * reports success based on the share data.
 */
package com.obmeria.moviehunter.ui.detail.response;

import java.util.ArrayList;
import java.util.List;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.share.ShareInfo;

public class VideoDetail {

    public VideoInfo video;
    public ShareInfo shareInfo;
    public List<VideoInfo> recommends;
    public List<Comment> comments;

    public boolean parseFrom(DataObject data) {
        video = new VideoInfo();
        // The result of onParseJson is ignored, so the main video is kept even if it fails to parse.
        video.onParseJson(null, data);

        // share_info is optional in the JSON. When it is absent, shareInfo keeps its previous
        // value, which is null for a new instance.
        DataObject shareInfoData = data.getObject("share_info");
        if (shareInfoData != null) {
            shareInfo = ShareInfo.fromData(shareInfoData);
        }

        recommends = new ArrayList<>();
        ArrayAccessor recommendArray = data.getArray("recommend");
        if (recommendArray != null) {
            recommendArray.forEach(new Json.ElementCallback<DataObject>() {
                @Override
                public void onItem(DataObject item, int index, int count) {
                    VideoInfo vi = new VideoInfo();
                    // Only recommendations whose onParseJson returns true are kept; the others are
                    // dropped silently.
                    if(vi.onParseJson(null, item)) {
                        recommends.add(vi);
                    }
                }

                @Override
                public void onError(JsonException e, int index, int count) {
                }
            });
        }
        comments = new ArrayList<Comment>();
        ArrayAccessor commentArray = data.getArray("comments_hot");
        if (commentArray != null) {
            commentArray.forEach(new Json.ElementCallback<DataObject>() {
                @Override
                public void onItem(DataObject comment, int index, int count) {
                    Comment p = new Comment();
                    // Unlike recommendations, every comment is added whatever parseFrom returns.
                    p.parseFrom(comment);
                    comments.add(p);
                }

                @Override
                public void onError(JsonException e, int index, int count) {
                }
            });
        }

        // video was just assigned, so the result turns on shareInfo: false when share_info is
        // missing or ShareInfo.fromData gave null.
        return this.video != null && shareInfo != null;
    }

}
