package com.obmeria.moviehunter.common.history;

import java.util.LinkedList;

/**
 * A stack of history entries, the last one being the most recent.
 */
public class HistoryStack extends LinkedList<HistoryEntry> {
}
