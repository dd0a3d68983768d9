/*
 * Keeps the three sniffing service endpoints in mutable statics. Each ServiceSniffer subclass
 * reads one in its constructor, so a change reaches only sniffers created afterwards.
 */
package com.obmeria.playerlibrary.sniffer;

/**
 * Addresses of the sniffing service. They are settings: the host may point them at another server
 * before playback starts.
 */
public class SignatureConfig {
    public static String YOUTUBE_URL = "http://sniff.filmapp.example/sniff/youtube";
    public static String FORMAT_URL = "http://sniff.filmapp.example/sniff/format";
    public static String COMMON_URL = "http://sniff.filmapp.example/sniff/common";
}
