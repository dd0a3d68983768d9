/*
 * Binds ServiceSniffer to the common endpoint and to CommonInfo results. The URL is read once, in
 * the constructor, so later changes to COMMON_URL affect only new instances.
 */
package com.obmeria.playerlibrary.sniffer.common;

import com.obmeria.playerlibrary.sniffer.ServiceSniffer;
import com.obmeria.playerlibrary.sniffer.SignatureConfig;

/**
 * Sniffs a Facebook or Instagram page through the service at SignatureConfig.COMMON_URL.
 */
public class CommonSniffer extends ServiceSniffer<CommonInfo> {

    public CommonSniffer() {
        super(SignatureConfig.COMMON_URL);
    }

    @Override
    protected CommonInfo newInfo() {
        return new CommonInfo();
    }
}
