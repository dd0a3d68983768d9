/*
 * Full-screen hooks that ScreenOrientationController calls when the device orientation changes.
 */
package com.obmeria.playerlibrary;

public interface OrientationListener {
    void setFullScreenOrientation(int orientation);
    boolean isFullScreen();
    void enterFullScreen();
    void exitFullScreen();
}
