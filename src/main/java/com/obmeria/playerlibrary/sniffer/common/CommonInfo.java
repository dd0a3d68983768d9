package com.obmeria.playerlibrary.sniffer.common;

import com.obmeria.playerlibrary.sniffer.youtube.MediaInfo;

/**
 * Sniffing result of a Facebook or Instagram page.
 */
public class CommonInfo extends MediaInfo {
}
