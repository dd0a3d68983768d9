package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

/**
 * Stand-in for the social-login library ASNE (not served): one network's sign-in service. Login
 * completes at once for a made-up person of the network; posting needs a login first. Results
 * come back on the caller's thread.
 */
public abstract class SocialNetwork {
    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";
    public static final String REQUEST_POST_LINK = "SocialNetwork.REQUEST_POST_LINK";
    public static final String BUNDLE_LINK = "SocialNetwork.BUNDLE_LINK";
    public static final String BUNDLE_NAME = "SocialNetwork.BUNDLE_NAME";
    public static final String BUNDLE_CAPTION = "SocialNetwork.BUNDLE_CAPTION";
    public static final String BUNDLE_PICTURE = "SocialNetwork.BUNDLE_PICTURE";

    private AccessToken accessToken;

    protected SocialNetwork(Fragment fragment) {
    }

    public abstract int getID();

    /** The made-up person a login signs in as. */
    protected abstract SocialPerson madeUpPerson();

    public boolean isConnected() {
        return accessToken != null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        SocialPerson person = madeUpPerson();
        accessToken = new AccessToken("token-" + person.id, "secret-" + person.id);
        listener.onLoginSuccess(getID());
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        if (!isConnected()) {
            listener.onError(getID(), REQUEST_GET_CURRENT_PERSON, "not logged in", null);
            return;
        }
        listener.onRequestSocialPersonSuccess(getID(), madeUpPerson());
    }

    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        if (!isConnected()) {
            listener.onError(getID(), REQUEST_POST_LINK, "not logged in", null);
        } else {
            listener.onPostSuccessfully(getID());
        }
    }

    /** Drops the callbacks of requests still running; here every request completes at once. */
    public void cancelAll() {
    }

    public void logout() {
        accessToken = null;
    }
}
