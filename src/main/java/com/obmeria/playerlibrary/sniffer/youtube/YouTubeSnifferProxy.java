/*
 * Adapts YouTubeSniffer to the AbstractSniffer contract for MediaInfo. start installs a callback
 * that turns each YouTubeInfo into a MediaInfo, copying its status fields and turning every format
 * into a ranked resolution. The callback then passes the result to notifyListener, and only after
 * that does start launch the wrapped sniffer. cancel is simply forwarded.
 */
package com.obmeria.playerlibrary.sniffer.youtube;

import com.obmeria.playerlibrary.sniffer.AbstractSniffer;
import com.obmeria.playerlibrary.sniffer.ResolutionInfo;
import com.obmeria.playerlibrary.sniffer.SniffCallback;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;

/**
 * Runs YouTubeSniffer and hands its formats on as a MediaInfo, each named and ranked by its
 * format.
 */
public class YouTubeSnifferProxy extends AbstractSniffer<MediaInfo> {

    private final YouTubeSniffer sniffer = new YouTubeSniffer();

    @Override
    public void start(SniffingInfo source) {
        sniffer.setCallback(new SniffCallback<YouTubeInfo>() {
            @Override
            public void onResult(boolean success, YouTubeInfo result) {
                MediaInfo info = new MediaInfo();
                info.copyFrom(result);
                info.step = result.step;
                info.success = result.success;
                info.errorType = result.errorType;
                info.message = result.message;
                // The same ResolutionInfo objects are reused, not copied, so name and quality are
                // also written onto the entries of the YouTubeInfo.
                for (ResolutionInfo format : result.formats) {
                    format.name = format.format;
                    // Quality is derived from the format string, and it decides which entry
                    // MediaInfo.getUrl plays.
                    format.quality = ResolutionInfo.Quality.of(format.format);
                    info.resolutions.add(format);
                }
                // Passes on the wrapped sniffer's own success flag, not the value of info.success.
                notifyListener(success, info);
            }
        });
        sniffer.start(source);
    }

    @Override
    public void cancel() {
        sniffer.cancel();
    }
}
