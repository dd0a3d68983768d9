/*
 * Keeps several navigation stacks of HistoryEntry objects, one per starting entry key, in a
 * process-wide singleton, and tracks which stack is current. push, pop, switchTo and startStack
 * change the current stack, while getCurrent, getPrevious, lastUrlContains and findRecentByUrl
 * only read it. Entries are compared by reference, not with equals. When pop empties the current
 * stack, it calls reset, which discards every stack and the singleton itself.
 */
package com.obmeria.moviehunter.common.history;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public class HistoryManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile HistoryManager instance;

    private HistoryStack current;
    /**
     * Maps an entry key to the stack started with that entry; current is either null or a value
     * stored in this map.
     */
    private HashMap<String, HistoryStack> stacksByKey;

    private HistoryManager() {
        stacksByKey = new HashMap<>();
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this, getInstance builds a new empty manager; references obtained earlier still point
     * to the cleared old object.
     */
    public synchronized static void reset() {
        if (instance != null) {
            instance.current = null;
            instance.stacksByKey.clear();
            instance = null;
        }
    }

    /**
     * Walks the current stack from newest to oldest and returns the first entry whose URL contains
     * url, looking at no more than maxDepth entries; entries without a URL still count. For stack
     * [A, B, C] and maxDepth 2, C and B are checked and the third step returns null; a maxDepth of
     * 0 or less returns null at once.
     */
    public HistoryEntry findRecentByUrl(String url, int maxDepth) {
        HistoryEntry entry = null;
        if (TextUtils.isEmpty(url)) {
            return entry;
        }
        if (current == null) {
            return entry;
        } else if (current.size() == 0) {
            return entry;
        }

        int idx = current.size();
        ListIterator<HistoryEntry> iter = current.listIterator(idx);
        idx = 0;
        while (iter.hasPrevious()) {
            idx += 1;
            if (idx > maxDepth) {
                return null;
            }

            entry = iter.previous();
            String key = entry.getUrl();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (key.contains(url)) {
                return entry;
            }
        }
        return null;
    }

    public void startStack(HistoryEntry initial) {
        HistoryStack fresh = new HistoryStack();
        fresh.add(initial);
        // Replaces any stack already stored under the same key.
        stacksByKey.put(initial.getKey(), fresh);
        current = fresh;
    }

    public boolean lastUrlContains(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else if (current == null || current.size() == 0) {
            return false;
        } else {
            String url = current.getLast().getUrl();
            return !TextUtils.isEmpty(url) && url.contains(key);
        }
    }

    public void switchTo(HistoryEntry entry) {
        if (entry != null) {
            String key = entry.getKey();
            // An existing stack becomes current as it is, and the entry is not pushed onto it.
            current = stacksByKey.get(key);
            if (current == null) {
                startStack(entry);
            }
        }
    }

    public void push(HistoryEntry entry) {
        if (current == null) {
            startStack(entry);
        } else {
            HistoryEntry last = current.getLast();
            // Skips only the very same object, so an equal but distinct entry is added as a second
            // item.
            if (last != entry) {
                current.addLast(entry);
            }
        }
    }

    public HistoryEntry getCurrent() {
        HistoryEntry entry = null;
        if (current == null) {
            entry = new HistoryEntry("Unknown");
        } else if (current.size() == 0) {
            entry = new HistoryEntry("Unknown");
        } else {
            entry = current.getLast();
        }
        return entry;
    }

    public boolean pop(HistoryEntry entry) {
        boolean success = false;
        if (current == null) {
            // With no current stack nothing can be removed, so the history is reset and false is
            // returned.
            reset();
        } else {
            HistoryEntry last = current.getLast();
            HistoryEntry item;
            // When entry is not on top, its first occurrence by reference is removed from the
            // middle; success stays false if it is absent.
            if (last != entry) {
                boolean found = false;
                Iterator<HistoryEntry> iter = current.iterator();

                while (iter.hasNext()) {
                    item = iter.next();
                    if (item == entry) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    iter = current.iterator();

                    while (iter.hasNext()) {
                        item = iter.next();
                        if (item == entry) {
                            iter.remove();
                            break;
                        }
                    }
                    success = true;
                } else {
                    success = false;
                }
            } else {
                current.removeLast();
                success = true;
            }

            // An emptied stack drops the whole history
            if (current.size() == 0) {
                current = null;
                reset();
            }
        }
        return success;
    }

    public void tidy() {
    }


    public HistoryEntry getPrevious() {
        HistoryEntry entry = null;

        if (current != null && current.size() > 1) {
            entry = current.get(current.size() - 2);
        } else {
            entry = new HistoryEntry("Unknown");
        }
        return entry;
    }

}
