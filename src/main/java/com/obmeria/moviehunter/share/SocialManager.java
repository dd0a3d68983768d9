/*
 * Wraps the social-login library's SocialNetworkManager, a fragment found or added under
 * FRAGMENT_TAG, with the Facebook and Twitter networks registered on it once. login() chains
 * network sign-in, an optional profile request and a server login through LoginManager. Only a
 * successful server reply writes the source and token to SocialNetworkPrefs and the user fields to
 * UserInfoPrefs; isLoggedIn reads that token back. requestAction posts a link when the network is
 * connected and otherwise starts a login. Each instance registers with the ReleaseRegistry, and
 * release() cancels both networks' pending requests.
 */
package com.obmeria.moviehunter.share;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.release.Releasable;
import com.taldatec.common.release.ReleaseRegistry;
import com.taldatec.requester.Requester;
import com.taldatec.requester.Response;
import com.obmeria.moviehunter.user.LoginManager;
import com.obmeria.moviehunter.user.UserInfo;
import com.obmeria.moviehunter.user.UserInfoPrefs;

import java.util.Arrays;

/**
 * Social login and posting over the social-login library. A login signs in to the network and
 * then, when asked, to our server (/Video/Login); the server's user is kept in the prefs, which
 * decide isLoggedIn.
 */
public class SocialManager implements Releasable {

    /** BaseActivity forwards activity results to the fragment under this tag. */
    public static final String FRAGMENT_TAG = "socialnetwork_fragment_tag";

    /**
     * The manager fragment shared by every SocialManager built on the same FragmentManager,
     * because the constructor reuses one already added under FRAGMENT_TAG.
     */
    private final SocialNetworkManager networkManager;

    public SocialManager(FragmentManager fragmentManager, ReleaseRegistry releaseRegistry) {
        // Reusing the fragment found by tag keeps one manager per FragmentManager, for example
        // when a second SocialManager is built. commitAllowingStateLoss lets the add go through
        // even after the state has been saved.
        SocialNetworkManager manager = (SocialNetworkManager) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (manager == null) {
            manager = new SocialNetworkManager();
            fragmentManager.beginTransaction().add(manager, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // Only the Facebook entry is checked. Both networks are always added together, so a
        // manager that has Facebook is taken to have Twitter too.
        if (manager.getSocialNetwork(ShareUtils.SHR_FACEBOOK) == null) {
            manager.addSocialNetwork(new FacebookSocialNetwork(manager, Arrays.asList("public_profile", "email")));
            manager.addSocialNetwork(new TwitterSocialNetwork(manager, "YOUR_TWITTER_KEY", "YOUR_TWITTER_SECRET", "oauth://moviehunter"));
        }
        networkManager = manager;
        releaseRegistry.register(this);
    }

    public static boolean isLoggedIn() {
        // Logged in means a non-empty token in SocialNetworkPrefs. Only loginServer writes that
        // token, after the server accepts the login, so a network-only login leaves this false.
        return !TextUtils.isEmpty(SocialNetworkPrefs.getInstance(AppContext.get()).getToken());
    }

    public static void logout() {
        // Clears only the local prefs; the library's network sessions are not touched here.
        SocialNetworkPrefs.getInstance(AppContext.get()).clear();
        UserInfoPrefs.getInstance(AppContext.get()).clear();
    }

    /**
     * Signs in to the network; with loginServer also to our server before the listener hears of
     * success.
     */
    public void login(int networkId, final OnLoginCompleteListener listener, final boolean loginServer) {
        final SocialNetwork network = networkManager.getSocialNetwork(networkId);
        network.requestLogin(new OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(int socialNetworkID) {
                // Without loginServer, the listener hears of success straight from the network
                // step and nothing is stored in the prefs.
                if (!loginServer) {
                    listener.onLoginSuccess(socialNetworkID);
                    return;
                }
                // The server login needs the network's profile, so the current person is fetched
                // first. An error at either step goes to the caller's onError with the network's
                // values unchanged.
                network.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
                    @Override
                    public void onRequestSocialPersonSuccess(int id, SocialPerson person) {
                        loginServer(network, person, listener);
                    }

                    @Override
                    public void onError(int id, String requestID, String errorMessage, Object data) {
                        listener.onError(id, requestID, errorMessage, data);
                    }
                });
            }

            @Override
            public void onError(int id, String requestID, String errorMessage, Object data) {
                listener.onError(id, requestID, errorMessage, data);
            }
        });
    }

    private void loginServer(final SocialNetwork network, SocialPerson person, final OnLoginCompleteListener listener) {
        // Source and token are derived from the network id and its access token. The same token
        // string is sent to the server and, on success, saved, so isLoggedIn rests on the value
        // the server accepted.
        final String source = ShareUtils.getNetworkName(network.getID());
        final String token = ShareUtils.getAuthToken(network.getID(), network.getAccessToken());
        LoginManager.getInstance().login(source, person, token, new Requester.Callback() {
            @Override
            public void onResult(Response response) {
                // Success needs both the flag and a UserInfo payload. Any other reply reports a
                // REQUEST_LOGIN error with the server's message and leaves the prefs untouched.
                if (response.success && response.data instanceof UserInfo) {
                    UserInfo user = (UserInfo) response.data;
                    // The prefs are written before the listener is told, so isLoggedIn is already
                    // true inside onLoginSuccess.
                    SocialNetworkPrefs.getInstance(AppContext.get()).setLogin(source, token);
                    UserInfoPrefs prefs = UserInfoPrefs.getInstance(AppContext.get());
                    prefs.setUserId(user.userId);
                    prefs.setUserName(user.name);
                    prefs.setUserAvatar(user.headPortrait);
                    prefs.setUserEmail(user.email);
                    listener.onLoginSuccess(network.getID());
                } else {
                    listener.onError(network.getID(), SocialNetwork.REQUEST_LOGIN, response.retMsg, null);
                }
            }
        });
    }

    /**
     * Posts a link to the network, signing in first when needed; the listener then posts again.
     */
    public <T extends OnLoginCompleteListener & OnPostingCompleteListener> void requestAction(
            int networkId, Bundle extras, String message, T listener) {
        SocialNetwork network = networkManager.getSocialNetwork(networkId);
        // The T bound lets one object act as the posting listener in this branch and as the login
        // listener in the other.
        if (network.isConnected()) {
            network.requestPostLink(extras, message, listener);
        } else {
            network.requestLogin(listener);
        }
    }

    /** Drops the pending requests of a network, so a late answer reaches no one. */
    public void cancelRequests(int networkId) {
        networkManager.getSocialNetwork(networkId).cancelAll();
    }

    @Override
    public void release() {
        // Covers the two networks the constructor registers.
        cancelRequests(ShareUtils.SHR_FACEBOOK);
        cancelRequests(ShareUtils.SHR_TWITTER);
    }
}
