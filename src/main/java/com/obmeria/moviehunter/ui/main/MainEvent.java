/*
 * Carries an event type and value in final fields, so an event cannot change after it has been
 * posted.
 */
package com.obmeria.moviehunter.ui.main;

/**
 * Posted on EventBus to the main screen; type 1 asks it to show the snack bar of the given kind.
 */
public class MainEvent {
    public final int type;
    public final int value;

    public MainEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
