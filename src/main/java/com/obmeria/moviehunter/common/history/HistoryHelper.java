/*
 * Static shortcuts over the HistoryManager singleton: a depth-limited URL lookup, and checks
 * whether the newest entry's URL contains the search_result or label_detail marker.
 */
package com.obmeria.moviehunter.common.history;

public class HistoryHelper {
    public static HistoryEntry findEntry(String key, int maxDepth) {
        return HistoryManager.getInstance().findRecentByUrl(key, maxDepth);
    }

    public static boolean hasSearchResult() {
        HistoryManager manager = HistoryManager.getInstance();
        return manager.lastUrlContains("search_result");
    }

    public static boolean hasLabelDetail() {
        HistoryManager manager = HistoryManager.getInstance();
        return manager.lastUrlContains("label_detail");
    }
}
