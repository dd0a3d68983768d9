package com.github.gorbin.asne.core.persons;

/**
 * Stand-in for the social-login library ASNE (not served): a person of a social network.
 */
public class SocialPerson {
    public String id;
    public String name;
    public String avatarURL;
    public String email;
}
