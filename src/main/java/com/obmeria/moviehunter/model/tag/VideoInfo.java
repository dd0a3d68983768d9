/*
 * Holds one video parsed from JSON, with its counters, tags and the source it plays from, and
 * carries it between components as a Parcelable. onParseJson fills the fields and keeps only the
 * tags that parse. It accepts the video only for a known source code with a non-empty id and URL.
 * The static helpers map the source code to a PlayerSource and copy a tracking id from one video
 * to another.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.playerlibrary.PlayInfo.PlayerSource;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo extends CardVo implements Parcelable {
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
    public String videoId;
    public String title;
    public String thumbnail;
    public String videoUrl;
    public int voteCount;
    public int watchCount;
    public int subscribeCount;
    public int shareCount;
    public long time;
    public String engagedAction;
    public String underShelf;
    public List<TagVideo> tags;
    /**
     * Source code read from "src"; codes 1 to 5 are known, see isKnownSource and toPlayerSource.
     */
    public int source;
    public String youtubeId;
    public String trackingId;
    public String resourceUrl;

    public VideoInfo() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, which differs from the
     * declaration order, so the two must change together.
     */
    protected VideoInfo(Parcel in) {
        this.videoId = in.readString();
        this.title = in.readString();
        this.thumbnail = in.readString();
        this.videoUrl = in.readString();
        this.resourceUrl = in.readString();
        this.watchCount = in.readInt();
        this.shareCount = in.readInt();
        this.subscribeCount = in.readInt();
        this.voteCount = in.readInt();
        this.time = in.readLong();
        this.engagedAction = in.readString();
        this.underShelf = in.readString();
        this.tags = in.readArrayList(TagVideo.class.getClassLoader());
        this.source = in.readInt();
        this.youtubeId = in.readString();
        this.trackingId = in.readString();
    }

    /**
     * Copies only a non-empty tracking id, and only when both videos are given; it returns to,
     * which may be null. For example, a from with "t1" overwrites to's id, while a from with an
     * empty id leaves to's id as it was.
     */
    public static VideoInfo inheritTrackingId(VideoInfo from, VideoInfo to){
        if (from != null && to != null && !TextUtils.isEmpty(from.trackingId)){
            to.trackingId = from.trackingId;
        }
        return to;
    }

    public static boolean isKnownSource(int source) {
        switch (source) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes 1 to 4 map to distinct players, while 5 and every unknown code, such as 9, give
     * GENERAL.
     */
    public static PlayerSource toPlayerSource(int source) {
        switch (source) {
            case 1:
                return PlayerSource.YOUTUBE;
            case 2:
                return PlayerSource.FACEBOOK;
            case 3:
                return PlayerSource.INSTAGRAM;
            case 4:
                return PlayerSource.GOOGLE_DRIVER;
            case 5:
                return PlayerSource.GENERAL;
            default:
                return PlayerSource.GENERAL;
        }
    }

    @Override
    public boolean onParseJson(Context context, DataObject json) {
        readFields(json);
        videoId = json.getString("video_id");
        title = json.getString("title");
        thumbnail = ServerConfig.toImageUrl(json.getString("thumb"));
        videoUrl = json.getString("video_url");
        resourceUrl = json.getString("resource_url");

        watchCount = json.getInt("watch_count");
        shareCount = json.getInt("share_count");
        subscribeCount = json.getInt("subscribe_count");
        voteCount = json.getInt("vote_count");
        time = json.getLong("time");
        engagedAction = json.getString("engaged_action");
        underShelf = json.getString("under_shelf");
        // tags is replaced with a fresh list, so it is non-null after parsing even without a
        // "tags" array.
        tags = new ArrayList<>(6);
        ArrayAccessor array = json.getArray("tags");
        int size = array == null ? 0 : array.length();
        for (int i = 0; i < size; i++) {
            DataObject dataObject = array.getObject(i);
            TagVideo ti = new TagVideo();
            // Tags that fail to parse are dropped without failing the video.
            if (ti.onParseJson(context, dataObject)) {
                tags.add(ti);
            }
        }
        source = json.getInt("src");
        // For an unknown source the method returns false, and youtubeId and trackingId keep their
        // previous values.
        if (isKnownSource(source)) {
            youtubeId = json.getString("youtube_id");
            trackingId = json.getString("tracking_id");
            // A known source still needs a non-empty videoId and videoUrl, while title and
            // thumbnail are optional.
            return !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoUrl);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.title);
        dest.writeString(this.thumbnail);
        dest.writeString(this.videoUrl);
        dest.writeString(this.resourceUrl);
        dest.writeInt(this.watchCount);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.subscribeCount);
        dest.writeInt(this.voteCount);
        dest.writeLong(this.time);
        dest.writeString(this.engagedAction);
        dest.writeString(this.underShelf);
        // Each TagVideo is written through its Parcelable methods, so only the fields TagVideo
        // parcels survive.
        dest.writeList(this.tags);
        dest.writeInt(this.source);
        dest.writeString(this.youtubeId);
        dest.writeString(this.trackingId);
    }
}
