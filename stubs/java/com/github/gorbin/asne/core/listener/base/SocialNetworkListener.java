package com.github.gorbin.asne.core.listener.base;

/**
 * Stand-in for the social-login library ASNE (not served): the error callback every request
 * listener shares.
 */
public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
