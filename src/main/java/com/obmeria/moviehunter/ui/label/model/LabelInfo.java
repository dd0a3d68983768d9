/*
 * Builds the label header model from a response node. Counts fall back to zero and the subscribed
 * flag falls back to false when those keys are absent.
 */
package com.obmeria.moviehunter.ui.label.model;

import com.taldatec.common.json.DataObject;

/**
 * The label shown on the label page, read from the "tag_info" object of the label's video list.
 */
public class LabelInfo {
    public String name;
    public String artwork;
    public int subscribeCount;
    public int videoCount;
    public boolean subscribed;

    /**
     * Returns null when the root has no "tag_info" object.
     */
    public static LabelInfo parse(DataObject root) {
        // A null root and a root without "tag_info" both end in null, so callers must test the
        // result and not only the root.
        DataObject obj = root != null ? root.getObject("tag_info") : null;
        if (obj == null) {
            return null;
        }
        LabelInfo info = new LabelInfo();
        info.name = obj.getString("tag_name");
        info.artwork = obj.getString("artworks");
        info.subscribeCount = obj.getIntOr("subscribe_count", 0);
        info.videoCount = obj.getIntOr("video_count", 0);
        info.subscribed = obj.getBoolOr("subscribed", false);
        return info;
    }
}
