/*
 * Player plus the lifecycle that PlayerContainerView uses to create, wire up and destroy an
 * engine.
 */
package com.obmeria.playerlibrary;

import android.view.ViewGroup;

public interface PlayerEngine extends Player {
    void destroy();
    void createView(ViewGroup container);
    int getPlayerType();
    void setEventListener(PlayerEventLogger playerEventLogger);
}
