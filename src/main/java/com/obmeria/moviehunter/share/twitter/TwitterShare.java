/*
 * Supplies the Twitter values for AbstractShare: the network id for the share type and the stats,
 * the message from TwitterShareContent, and a Bundle holding the link.
 */
package com.obmeria.moviehunter.share.twitter;

import android.os.Bundle;

import com.github.gorbin.asne.core.SocialNetwork;
import com.obmeria.moviehunter.share.AbstractShare;
import com.obmeria.moviehunter.share.ShareUtils;

/**
 * Tweets the share's message with its link.
 */
public class TwitterShare extends AbstractShare {

    @Override
    public int getShareType() {
        return ShareUtils.SHR_TWITTER;
    }

    @Override
    protected int getStatsId() {
        return ShareUtils.SHR_TWITTER;
    }

    @Override
    protected String getMessage() {
        return info.getTwitterInfo().getMessage();
    }

    @Override
    protected Bundle getExtras() {
        Bundle extras = new Bundle();
        // Only the link key is set; unlike the Facebook share, there is no title, caption or
        // picture.
        extras.putString(SocialNetwork.BUNDLE_LINK, info.getTwitterInfo().getLink());
        return extras;
    }
}
