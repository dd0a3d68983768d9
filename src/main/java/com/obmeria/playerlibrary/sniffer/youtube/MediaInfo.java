/*
 * A result type for sniffers that return several streams: the producer fills resolutions, and
 * getUrl picks the one to play.
 */
package com.obmeria.playerlibrary.sniffer.youtube;

import com.obmeria.playerlibrary.sniffer.ResolutionInfo;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sniffing result holding the streams of a video; the best quality is played first.
 */
public class MediaInfo extends SniffingInfo {

    public List<ResolutionInfo> resolutions = new ArrayList<ResolutionInfo>();

    /**
     * The url of the first stream of the best quality, in any order of the list; "" with none.
     */
    @Override
    public String getUrl() {
        ResolutionInfo best = null;
        for (ResolutionInfo resolution : resolutions) {
            // Compares by the order in which Quality declares its values. For ordinals 1, 3, 3 the
            // first ordinal-3 entry wins, because a tie does not replace best.
            if (best == null || resolution.quality.ordinal() > best.quality.ordinal()) {
                best = resolution;
            }
        }
        return best == null ? "" : best.url;
    }
}
