package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

/**
 * Stand-in for the social-login library ASNE (not served): the signed-in person.
 */
public interface OnRequestSocialPersonCompleteListener extends SocialNetworkListener {
    void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson);
}
