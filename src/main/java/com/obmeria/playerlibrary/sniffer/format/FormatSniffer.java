/*
 * Binds ServiceSniffer to the format endpoint and to FormatInfo results. The URL is read once, at
 * construction, so later changes affect only new instances.
 */
package com.obmeria.playerlibrary.sniffer.format;

import com.obmeria.playerlibrary.sniffer.ServiceSniffer;
import com.obmeria.playerlibrary.sniffer.SignatureConfig;

/**
 * Sniffs a Google Drive page through the service at SignatureConfig.FORMAT_URL.
 */
public class FormatSniffer extends ServiceSniffer<FormatInfo> {

    public FormatSniffer() {
        super(SignatureConfig.FORMAT_URL);
    }

    @Override
    protected FormatInfo newInfo() {
        return new FormatInfo();
    }
}
