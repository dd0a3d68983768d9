package com.obmeria.moviehunter.search.suggest;

/**
 * Exposes an integer type so that differing items can share one TypedItem list.
 */
public interface TypedItem {

    public int getType();
}
