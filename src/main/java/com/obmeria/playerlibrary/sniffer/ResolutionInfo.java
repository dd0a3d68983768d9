/*
 * Describes one playable stream: its url, a label, and a quality rank derived from the format
 * text.
 */
package com.obmeria.playerlibrary.sniffer;

/**
 * One stream of a video.
 */
public class ResolutionInfo {
    public String url;
    public String name;
    public Quality quality;
    public String extension;
    public String format;

    /** Ascending, so a larger ordinal is a better quality. */
    public enum Quality {
        P240, P360, P480, P720, P1080;

        /** "720p" gives P720; a format not listed ranks lowest. */
        public static Quality of(String format) {
            for (Quality quality : values()) {
                // The check ignores case, so "1080P" gives P1080, while a null or unlisted text
                // such as "1440p" gives P240.
                if ((quality.name().substring(1) + "p").equalsIgnoreCase(format)) {
                    return quality;
                }
            }
            return P240;
        }
    }
}
