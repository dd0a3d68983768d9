package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.List;

/**
 * Stand-in for ASNE's Facebook network (not served): signs in a made-up Facebook person.
 */
public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    /**
     * The permissions go unused here, while ASNE's Facebook network asks for them at login.
     */
    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    protected SocialPerson madeUpPerson() {
        SocialPerson person = new SocialPerson();
        person.id = "fb1001";
        person.name = "Facebook Tester";
        person.avatarURL = "http://img.mediahost.example/public/uploads/avatar/fb1001.jpg";
        person.email = "fb1001@mail.example";
        return person;
    }
}
