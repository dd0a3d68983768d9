package com.github.gorbin.asne.core;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * Stand-in for the social-login library ASNE (not served): the fragment that holds the networks.
 */
public class SocialNetworkManager extends Fragment {
    private final SparseArray<SocialNetwork> networks = new SparseArray<>();

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        networks.put(socialNetwork.getID(), socialNetwork);
    }

    public SocialNetwork getSocialNetwork(int id) {
        return networks.get(id);
    }
}
