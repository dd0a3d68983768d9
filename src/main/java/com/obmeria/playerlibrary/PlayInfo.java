/*
 * Plain mutable holder handed to the player; nothing here checks that its fields agree with each
 * other.
 */
package com.obmeria.playerlibrary;

/**
 * What to play: the page or stream url, where it comes from, and the YouTube choices.
 */
public class PlayInfo {
    public PlayerSource playerSource;
    public String id;
    public String url;
    public String title;
    public String youtubeId;
    /** 0 decides at run time, 1 plays in IjkPlayerView, 2 hands the video to the YouTube app. */
    public int youtubeStrategy;

    /**
     * Names the site the video comes from.
     */
    public enum PlayerSource {
        YOUTUBE,
        FACEBOOK,
        INSTAGRAM,
        GOOGLE_DRIVER,
        GENERAL
    }
}
