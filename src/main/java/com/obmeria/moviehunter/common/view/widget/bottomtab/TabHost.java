/*
 * Lets tab code start a ripple at a given point, set the ripple's colour, or create the bar's
 * controller.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

/**
 * The bar that hosts a TabContainer: ripples behind the tabs and the controller.
 */
public interface TabHost {
    void showRipple(float x, float y);

    void setRippleColor(int color);

    TabLayoutController createController();

    void showRippleAtTouch();
}
