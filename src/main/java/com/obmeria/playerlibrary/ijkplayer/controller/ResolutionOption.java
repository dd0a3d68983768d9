/*
 * Holds the resolution entries; each item's selected flag drives the highlight in the popup.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

/**
 * The resolution choices offered by the controller's popup.
 */
public class ResolutionOption {

    public static class ResolutionItem {
        public String name;
        public boolean selected;
    }
}
