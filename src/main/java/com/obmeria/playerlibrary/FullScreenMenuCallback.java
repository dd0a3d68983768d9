/*
 * A single callback hands the host the top-bar container, which the host fills with its own views.
 */
package com.obmeria.playerlibrary;

import android.view.ViewGroup;

/**
 * Lets the host add its own buttons to the controller's top bar in full screen.
 */
public interface FullScreenMenuCallback {
    void onCreateMenu(ViewGroup viewGroup);
}
