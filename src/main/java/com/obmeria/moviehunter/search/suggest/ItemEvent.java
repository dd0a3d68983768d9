/*
 * Pairs an action code with the SearchItem that the action applies to.
 */
package com.obmeria.moviehunter.search.suggest;

public class ItemEvent {

    public int type;
    public SearchItem item;

    public ItemEvent(int type, SearchItem item) {
        this.type = type;
        this.item = item;
    }
}
