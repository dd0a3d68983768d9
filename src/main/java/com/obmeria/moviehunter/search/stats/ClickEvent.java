package com.obmeria.moviehunter.search.stats;

/**
 * type 1 is a title click and 2 a video click, as sent by ClickReporter. SearchActivity passes
 * both on to recordClick.
 */
public class ClickEvent {

    public int type;
    public String text;

    public ClickEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
