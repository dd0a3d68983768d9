/*
 * Keeps up to five recent search keywords in memory, keyed by keyword, and syncs them with a
 * SearchHistoryDao on a background HandlerThread. load() queues a read whose rows merge into the
 * map and whose outcome is posted to a listener through MainHandler; add(), remove() and clear()
 * change the map and set dirty. save() queues a full rewrite of storage and resets loaded, so the
 * next load() reads storage again. The worker thread is started on demand and stopped after each
 * save once no load is waiting.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldatec.common.database.dao.BaseDao;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.MainHandler;
import com.obmeria.moviehunter.database.dao.SearchHistoryDao;
import com.obmeria.moviehunter.search.suggest.HistoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchHistory {
    private boolean loaded = false;
    /**
     * Set by any change to the map and reset only after a save writes a non-empty map; a save with
     * dirty unset writes nothing.
     */
    private boolean dirty = false;
    private ConcurrentHashMap<String, HistoryItem> items;
    private SearchHistoryDao storage;
    private HandlerThread historyThread;
    private HistoryHandler handler;

    private HistoryListener listener;


    public SearchHistory(Context context) {
        storage = new SearchHistoryDao(context);
        items = new ConcurrentHashMap<String, HistoryItem>();
    }

    private void ensureThread() {

        // getLooper() returns null once a HandlerThread is no longer alive, so a dead thread is
        // replaced together with a handler bound to the new looper.
        if (historyThread == null || historyThread.getLooper() == null) {
            historyThread = new HandlerThread("history");
            historyThread.start();
            handler = new HistoryHandler(historyThread.getLooper());
            LogUtil.logDebugTagged("search_tag", "reset thread and reset handler");
        }
    }

    /**
     * Returns the keyword with the smallest timestamp, or null for an empty map; the first item
     * seeds time, and >= lets a later equal time win. Example: timestamps 300, 100, 200 in
     * iteration order pick 300, then 100, which 200 does not beat, so the keyword at 100 is
     * returned.
     */
    private String findOldestKey() {
        String key = null;
        long time = 0;
        for (HistoryItem item : items.values()) {
            if (time == 0L) {
                time = item.timestamp;
            }
            if (time >= item.timestamp) {
                key = item.getKeyword();
                time = item.timestamp;
            }
        }
        return key;
    }

    public Collection<HistoryItem> getItems() {
        return items.values();
    }

    /**
     * Runs on the worker thread. A keyword added before the load finished keeps its entry in
     * memory, which takes on the stored row's count.
     */
    private BaseDao.QueryCallback<HistoryItem> loadCallback = new BaseDao.QueryCallback<HistoryItem>() {
        @Override
        public void onItem(HistoryItem historyItem) {
            // putIfAbsent returns the entry already present, which keeps its own timestamp and
            // adds the stored count: a keyword added twice in memory (count 2) over a stored count
            // of 3 ends with 5.
            HistoryItem added = items.putIfAbsent(historyItem.getKeyword(), historyItem);
            if (added != null) {
                added.count += historyItem.count;
            }
        }
    };

    /**
     * Takes effect only once until save() resets loaded. Each effective call empties the map,
     * unless a queued save still has changes to write (it empties the map itself), replaces the
     * listener and queues a load.
     */
    public synchronized void load(HistoryListener listener) {
        if (!loaded) {
            LogUtil.logDebugTagged("search_tag", "loadHistory");
            ensureThread();
            // Without this check, a load() right after add() and save() would empty the map before
            // the worker writes it, and the save would then delete every stored row and insert
            // none.
            if (!dirty) {
                items.clear();
            }

            this.listener = listener;
            handler.sendEmptyMessage(MSG_LOAD);
            loaded = true;
        }
    }

    public synchronized boolean add(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Loading first lets stored rows merge into the entry created below instead of replacing
        // it; the load gets a null listener, so nothing is reported.
        if (!loaded) {
            load(null);
        }

        dirty = true;

        HistoryItem item ;
        if (items.containsKey(key)) {
            item = items.get(key);
            item.count++;
            item.timestamp = System.currentTimeMillis();
        } else {
            item = new HistoryItem();
            item.count = 1;
            item.name = key;
            item.type = 2;
            item.timestamp = System.currentTimeMillis();
            // A full map of five drops its oldest entry before a new keyword goes in. Rows merged
            // by a load still running can push it above five; getRecent() and the save cap at five
            // anyway.
            if (items.size() >=5 ) {
                LogUtil.logDebugTagged("search_tag", "addHistory size > 5 remove the oldest one");
                String oldestKey = findOldestKey();
                if (!TextUtils.isEmpty(oldestKey)) {
                    items.remove(oldestKey);
                }
            }
        }
        LogUtil.logDebugTagged("search_tag", "addHistory key:" + item.getKeyword() + " count:" + item.count);

        items.put(key, item);
        return true;
    }

    /**
     * A save is queued even when nothing changed, in which case the worker only stops the thread.
     * Resetting loaded makes the next load() read storage again, which matters because a save that
     * writes empties the map.
     */
    public synchronized void save() {
        LogUtil.logDebugTagged("search_tag", "saveHistory");
        ensureThread();
        handler.sendEmptyMessage(MSG_SAVE);
        loaded = false;
    }

    /**
     * An empty or unknown keyword returns false with nothing marked dirty; a removal stays in
     * memory until a save rewrites storage.
     */
    public boolean remove(String keyword) {
        if (TextUtils.isEmpty(keyword) || !items.containsKey(keyword)) {
            return false;
        }
        dirty = true;

        LogUtil.logDebugTagged("search_tag", "deleteHistory item:" + keyword);
        items.remove(keyword);

        return true;
    }

    /**
     * Returns true and marks dirty even on an empty map, so the next save deletes every stored
     * row.
     */
    public boolean clear() {
        dirty = true;
        LogUtil.logDebugTagged("search_tag", "clearHistory");
        items.clear();
        return true;
    }

    private class HistoryHandler extends Handler {

        HistoryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On the worker thread, loadAll is given loadCallback for the stored rows; the
                // outcome is then posted through MainHandler, where the listener gets the recent
                // items or onEmpty.
                case MSG_LOAD:
                    storage.loadAll(loadCallback);

                    MainHandler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (items.size() > 0) {
                                    listener.onLoaded(SearchHistory.this.getRecent());
                                } else {
                                    listener.onEmpty();
                                }
                            }
                        }
                    });
                    break;
                case MSG_SAVE:
                    // Under the lock of load(), add() and save(), so one called right after a save
                    // sees the state before the save or the state after it.
                    synchronized (SearchHistory.this) {
                        // Nothing changed since the last write, so storage is left as is and only
                        // the thread is stopped.
                        if (!dirty) {
                            LogUtil.logDebugTagged("search_tag", "data no change");
                            quitThread();
                            break;
                        }
                        // Storage is rewritten in full: every row is deleted, then at most the
                        // five newest items are inserted. The map is cleared afterwards so memory
                        // matches storage only after a reload, and nothing is left to write until
                        // a change.
                        storage.deleteAll();
                        // When the map is empty, as after clear(), only the delete runs, so
                        // storage ends up empty.
                        if (!items.isEmpty()) {
                            Collection<HistoryItem> recentItems = getRecent();
                            if (recentItems != null) {
                                for (HistoryItem item : recentItems) {
                                    if (item != null && !TextUtils.isEmpty(item.getKeyword()) && storage.insert(item)) {
                                        LogUtil.logDebugTagged("search_tag", "saveHistory item:" + item.getKeyword());
                                    }
                                }
                                items.clear();
                                dirty = false;
                            }
                        }
                        quitThread();
                    }
                    break;
            }
        }
    }


    /**
     * Returns null for no items and the live values view for one; for more, entries are sorted
     * newest first and up to five are copied into a LinkedHashMap, which keeps that order.
     * Example: timestamps 5, 9, 7 come back as 9, 7, 5. Any exception while sorting or copying
     * gives null.
     */
    public Collection<HistoryItem> getRecent() {
        int size = items.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return getItems();
        }

        List<Map.Entry<String, HistoryItem>> list
                = new ArrayList<Map.Entry<String, HistoryItem>>(items.entrySet());
        Map<String, HistoryItem> sortedMap = new LinkedHashMap<String, HistoryItem>();
        try {
            Collections.sort(list, new Comparator<Map.Entry<String, HistoryItem>>() {
                public int compare(
                        Map.Entry<String, HistoryItem> entry1,
                        Map.Entry<String, HistoryItem> entry2) {

                    //日期排序
                    return Long.valueOf(entry2.getValue().timestamp).
                            compareTo(Long.valueOf(entry1.getValue().timestamp));
                }
            });

            int count = list.size() > 5 ? 5 : list.size();

            for (int i = 0; i < count; i++) {
                Map.Entry<String, HistoryItem> entry = list.get(i);
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sortedMap.values();
    }

    /**
     * A queued load keeps the thread running, as quitting would drop it. HandlerThread.quit()
     * returns false when the looper is not available, so nothing is logged in that case.
     */
    public void quitThread() {
        if (historyThread != null && !handler.hasMessages(MSG_LOAD) && historyThread.quit()) {
            // A quitting thread drops what is sent to it, so the next call builds a new one.
            historyThread = null;
            LogUtil.logDebugTagged("search_tag", "history thread quit");
        }
    }

    private static final int MSG_LOAD = 1001;
    private static final int MSG_SAVE = 1002;

    interface HistoryListener {

        void onLoaded(Collection<HistoryItem> historyItems);

        void onEmpty();

    }
}
