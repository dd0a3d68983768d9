/*
 * Supplies the Facebook pieces that AbstractShare asks for: the network id for both the share type
 * and the stats, the message text, and a Bundle of link-card fields. All of these are read from
 * the ShareContent that info.getFacebookInfo() returns.
 */
package com.obmeria.moviehunter.share.facebook;

import android.os.Bundle;

import com.github.gorbin.asne.core.SocialNetwork;
import com.obmeria.moviehunter.share.AbstractShare;
import com.obmeria.moviehunter.share.ShareUtils;

/**
 * Posts the share's link card to Facebook.
 */
public class FacebookShare extends AbstractShare {

    @Override
    public int getShareType() {
        return ShareUtils.SHR_FACEBOOK;
    }

    @Override
    protected int getStatsId() {
        return ShareUtils.SHR_FACEBOOK;
    }

    @Override
    protected String getMessage() {
        return info.getFacebookInfo().getText();
    }

    @Override
    protected Bundle getExtras() {
        ShareContent content = info.getFacebookInfo();
        // Each ShareContent field goes under the library's bundle key: the URL as link, the title
        // as name, the description as caption, and the picture URL. A field that is null goes in
        // as a null value.
        Bundle extras = new Bundle();
        extras.putString(SocialNetwork.BUNDLE_LINK, content.getLinkUrl());
        extras.putString(SocialNetwork.BUNDLE_NAME, content.getLinkTitle());
        extras.putString(SocialNetwork.BUNDLE_CAPTION, content.getLinkDescription());
        extras.putString(SocialNetwork.BUNDLE_PICTURE, content.getPictureUrl());
        return extras;
    }
}
