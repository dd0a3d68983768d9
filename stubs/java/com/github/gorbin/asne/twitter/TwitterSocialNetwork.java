package com.github.gorbin.asne.twitter;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;

/**
 * Stand-in for ASNE's Twitter network (not served): signs in a made-up Twitter person.
 */
public class TwitterSocialNetwork extends SocialNetwork {
    public static final int ID = 1;

    /**
     * Key, secret and callback URL go unused; ASNE's Twitter network needs them for OAuth.
     */
    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String callbackUrl) {
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    protected SocialPerson madeUpPerson() {
        SocialPerson person = new SocialPerson();
        person.id = "tw2002";
        person.name = "Twitter Tester";
        person.avatarURL = "http://img.mediahost.example/public/uploads/avatar/tw2002.jpg";
        return person;
    }
}
