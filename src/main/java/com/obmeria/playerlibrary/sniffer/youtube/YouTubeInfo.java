package com.obmeria.playerlibrary.sniffer.youtube;

import com.obmeria.playerlibrary.sniffer.ResolutionInfo;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sniffing result holding the available formats; the last one is used as the url.
 */
public class YouTubeInfo extends SniffingInfo {

    public List<ResolutionInfo> formats;

    public YouTubeInfo() {
        formats = new ArrayList<ResolutionInfo>();
    }

    @Override
    public String getUrl() {
        // Returns an empty string, never null, when there are no formats. Otherwise it returns the
        // url of the last format added.
        return formats.size() == 0 ? "" : formats.get(formats.size() - 1).url;
    }

}
