/*
 * Share type constants, also used as social network ids, with helpers that turn an id into a
 * network name and an access token into the string sent for that network.
 */
package com.obmeria.moviehunter.share;

import com.github.gorbin.asne.core.AccessToken;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;

public class ShareUtils {

    /**
     * These values key ShareManager's class table and are compared with the socialNetworkID
     * arguments below.
     */
    public static final int SHR_TWITTER = 1;
    public static final int SHR_FACEBOOK = 4;
    public static final int SHR_MORE = 10;

    public static String getNetworkName(int socialNetworkID) {
        String socialNetworkName = "";
        switch (socialNetworkID) {
            case SHR_FACEBOOK:
                socialNetworkName = "facebook";
                break;
            case SHR_TWITTER:
                socialNetworkName = "twitter";
                break;
            // Any other id, e.g. SHR_MORE (10), maps to "visitor".
            default:
                socialNetworkName = "visitor";
                break;
        }
        return socialNetworkName;
    }

    /**
     * For Facebook, returns the token as is. For Twitter, returns a JSON string holding oauth_token
     * and oauth_token_secret. Any other id returns "".
     */
    public static String getAuthToken(int socialNetworkID, AccessToken accessToken) {
        String oauth2AccessToken = "";
        // accessToken must be non-null for both network cases; other ids never read it.
        switch (socialNetworkID) {
            case SHR_FACEBOOK:
                oauth2AccessToken = accessToken.token;
                break;
            case SHR_TWITTER:
                DataObject json = Json.newObject();
                json.put("oauth_token", accessToken.token);
                json.put("oauth_token_secret", accessToken.secret);
                oauth2AccessToken = json.toJson();
                break;
        }
        return oauth2AccessToken;
    }
}
