package com.github.gorbin.asne.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

/**
 * Stand-in for the social-login library ASNE (not served): one network's sign-in service. Login
 * completes at once for a made-up person of the network; posting needs a login first. Results
 * come back on the caller's thread, except that a post made while the device is offline waits for
 * a connection and never answers here (cancelAll drops it).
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
    private final Fragment fragment;

    protected SocialNetwork(Fragment fragment) {
        this.fragment = fragment;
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

    /**
     * The bundle and message are ignored and nothing is sent anywhere, unlike ASNE, which posts
     * the link to the network.
     */
    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        if (!isConnected()) {
            listener.onError(getID(), REQUEST_POST_LINK, "not logged in", null);
        } else if (online()) {
            listener.onPostSuccessfully(getID());
        }
    }

    private boolean online() {
        Context context = fragment.getContext();
        if (context == null) return true;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Drops the callbacks of requests still running; here a request answers at once or never. */
    public void cancelAll() {
    }

    public void logout() {
        accessToken = null;
    }
}
