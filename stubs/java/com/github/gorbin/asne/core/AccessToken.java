package com.github.gorbin.asne.core;

/**
 * Stand-in for the social-login library ASNE (not served): a network's token and secret.
 */
public class AccessToken {
    public String token;
    public String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
