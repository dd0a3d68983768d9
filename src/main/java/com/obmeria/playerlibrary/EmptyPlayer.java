/*
 * Inert engine of type 1 that keeps every BasePlayer default, used where no real player is built.
 */
package com.obmeria.playerlibrary;

import android.app.Activity;

public class EmptyPlayer extends BasePlayer {
    public EmptyPlayer(Activity activity) {
        super(activity);
    }

    @Override
    public int getPlayerType() {
        return 1;
    }
}
