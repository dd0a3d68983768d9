package com.obmeria.playerlibrary.sniffer.format;

import com.obmeria.playerlibrary.sniffer.youtube.MediaInfo;

/**
 * Sniffing result of a Google Drive page.
 */
public class FormatInfo extends MediaInfo {
}
