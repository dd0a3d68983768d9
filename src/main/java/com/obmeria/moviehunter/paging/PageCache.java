/*
 * Keeps, per key, a persisted doubly linked chain of page positions so a paged list can replay
 * pages recorded earlier, even after a restart. One static PageSequenceStore saves the chain, a
 * fingerprint and a timestamp under the key with the suffixes __sq, __fp and __ts, and the
 * constructor reads all three back. recordNext appends entries or advances the replay cursor, and
 * recordPrev prepends them. getNextPage and getPrevPage answer from the cursor or from the
 * highest-index entry. A changed fingerprint in either record call wipes the chain, and an empty
 * fingerprint makes both get methods return null and stops the record methods before any entry is
 * added.
 */
package com.obmeria.moviehunter.paging;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.prefs.PrefsBase;
import com.taldatec.common.util.Preconditions;

public class PageCache {

    /**
     * Shared by every PageCache instance; volatile lets the unlocked first check in initStore see
     * a fully built store.
     */
    private static volatile PageSequenceStore store;

    private PageSequence sequence;

    private final String key;

    /**
     * Names the data set the chain belongs to; a different value passed to a record method
     * discards the chain.
     */
    private String fingerprint;

    private long timestamp;

    /**
     * The lock is taken only while store is still null, and the second check inside it stops two
     * threads from each building a store.
     */
    private static void initStore() {
        if (store == null) {
            synchronized (PageCache.class) {
                if (store == null)
                    store = new PageSequenceStore();
            }
        }
    }

    /**
     * The key must not be null, since it prefixes all three stored values. loadSequence appends
     * entries in stored head-to-tail order, so after resetCursor the cursor sits on the stored
     * head and replay starts at the first saved page.
     */
    public PageCache(String key) {
        Preconditions.checkNotNull(key, "pageKey");

        this.key = key;

        initStore();

        sequence = store.loadSequence(this.key);
        fingerprint = store.loadFingerprint(this.key);
        timestamp = store.loadTimestamp(this.key);
        sequence.resetCursor();
    }

    /**
     * Returns null without a fingerprint. Otherwise it returns, in this order of preference, the
     * cursor node during replay, curPage (or a new entry) redirected by the max entry, or curPage
     * unchanged, which is null when the chain is empty and no page is given.
     */
    public PageEntry getNextPage(PageEntry curPage) {
        PageEntry nextPage = curPage;

        if (TextUtils.isEmpty(fingerprint)) {
            return null;
        }

        // The stored node itself is returned, so a caller that changes it also changes the chain.
        if (sequence.getCursor() != null) {
            nextPage = sequence.getCursor();
        } else if (sequence.getMax() != null) {
            nextPage = curPage != null ? curPage : new PageEntry();
            // Only positions at or below max are redirected, in place. Example: with max {index
            // 20, offset 10, pageId 30}, a curPage with index 10 gets index 30, while index 25 is
            // left alone.
            if (nextPage.index <= sequence.getMax().index) {
                nextPage.index = sequence.getMax().pageId;
            }
        }

        return nextPage;
    }

    /**
     * curPage itself is linked into the chain, so each call needs a fresh entry, as PageCacheProxy
     * supplies.
     */
    public void recordNext(PageEntry curPage, String newFingerPrint) {
        if (curPage != null) {
            if (newFingerPrint == null)
                newFingerPrint = "";
            // On a mismatch the chain is cleared and curPage's index and offset become -1 before
            // the new fingerprint is saved. Example: stored "a", new "b": the chain is wiped and
            // the -1 entry starts the new chain.
            if (!TextUtils.equals(fingerprint, newFingerPrint)) {
                clear();
                curPage.index = -1;
                curPage.offset = -1;
                fingerprint = newFingerPrint;
                store.saveFingerprint(key, fingerprint);
            }

            if (TextUtils.isEmpty(fingerprint))
                return;

            // During replay the cursor moves only when the recorded page matches the cursor's
            // index; nothing is saved because the chain is unchanged.
            if (sequence.getCursor() != null) {
                if (curPage.index == sequence.getCursor().index) {
                    sequence.advanceCursor();
                }
            } else if (sequence.getMax() != null) {
                // Only pages past the highest recorded index are added, so reloading an earlier
                // page adds no duplicate. Example: with max index 20, index 20 is ignored and
                // index 30 is appended and saved with a new timestamp.
                if (curPage.index > sequence.getMax().index) {
                    sequence.append(curPage);
                    timestamp = System.currentTimeMillis();
                    store.saveSequence(key, sequence);
                    store.saveTimestamp(key, timestamp);
                }
            } else {
                sequence.append(curPage);
                timestamp = System.currentTimeMillis();
                store.saveSequence(key, sequence);
                store.saveTimestamp(key, timestamp);
            }
        }
    }

    /**
     * Like getNextPage without the cursor step: only the max entry can redirect curPage, and
     * curPage is changed in place.
     */
    public PageEntry getPrevPage(PageEntry curPage) {
        PageEntry prevPage = curPage;

        if (TextUtils.isEmpty(fingerprint)) {
            return null;
        }

        if (sequence.getMax() != null) {
            prevPage = curPage != null ? curPage : new PageEntry();
            if (prevPage.index <= sequence.getMax().index) {
                prevPage.index = sequence.getMax().pageId;
            }
        }

        return prevPage;
    }

    /**
     * Mirrors recordNext, but prepends and never looks at the cursor.
     */
    public void recordPrev(PageEntry curPage, String newFingerPrint) {
        if (curPage != null) {
            if (!TextUtils.equals(fingerprint, newFingerPrint)) {
                clear();

                curPage.index = -1;
                curPage.offset = -1;
                fingerprint = newFingerPrint;
                store.saveFingerprint(key, fingerprint);
            }

            if (TextUtils.isEmpty(fingerprint))
                return;

            if (sequence.getMax() != null) {
                if (curPage.index > sequence.getMax().index) {
                    sequence.prepend(curPage);
                    timestamp = System.currentTimeMillis();
                    store.saveSequence(key, sequence);
                    store.saveTimestamp(key, timestamp);
                }
            } else {
                sequence.prepend(curPage);
                timestamp = System.currentTimeMillis();
                store.saveSequence(key, sequence);
                store.saveTimestamp(key, timestamp);
            }
        }
    }

    /**
     * Writes an empty chain, an empty fingerprint and a zero timestamp to the store; the
     * fingerprint and timestamp fields in memory keep their values.
     */
    public void clear() {
        sequence.clear();
        store.saveSequence(key, sequence);
        store.saveFingerprint(key, "");
        store.saveTimestamp(key, 0);
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Chain node. The three ints go through serialize and parse; next and prev exist only in
     * memory and are rebuilt on load.
     */
    public static class PageEntry {

        private PageEntry next, prev;

        /**
         * -1 marks an unset value. PageCacheProxy stores a request's offset in index, its limit in
         * offset and the following request's offset in pageId, and it reads index -1 from a get
         * call as no page.
         */
        public int index = -1;
        public int offset = -1;
        public int pageId = -1;

        /**
         * Gives index:offset:pageId, e.g. "20:10:30". Ints hold no colon or space, so splitting on
         * space and then on colon recovers them.
         */
        public String serialize() {
            return index + ":" + offset +
                    ":" + pageId;
        }

        /**
         * Extra parts are ignored. A missing part throws ArrayIndexOutOfBoundsException and a
         * non-number throws NumberFormatException, and loadSequence catches both.
         */
        void parse(String serialized) {
            String[] p = serialized.split(":");
            index = Integer.parseInt(p[0]);
            offset = Integer.parseInt(p[1]);
            pageId = Integer.parseInt(p[2]);
        }

        public String toString() {
            return serialize();
        }

    }

    /**
     * Linked list with markers: root is the first node inserted, head and tail are the ends, last
     * is the latest insert, max is the node with the highest index and cursor is the replay
     * position.
     */
    private static class PageSequence {

        private PageEntry root;
        private PageEntry head;
        private PageEntry tail;
        private PageEntry last;
        private PageEntry max;

        private PageEntry cursor;

        /**
         * The first insert becomes root, head and tail at once, and the root != e checks then keep
         * it from being linked to itself.
         */
        private void initIfEmpty(PageEntry initEntry) {
            if (root == null) {
                root = initEntry;
                head = initEntry;
                tail = initEntry;
            }
        }

        PageEntry getHead() {
            return head;
        }

        void prepend(PageEntry e) {
            if (e == null)
                return;
            initIfEmpty(e);
            if (root != e) {
                head.prev = e;
                e.next = head;

                head = e;
            }

            last = e;

            // The comparison is strict, so when two indexes are equal the earlier max is kept.
            if (max == null || e.index > max.index)
                max = e;
        }

        PageEntry getMax() {
            return max;
        }

        void append(PageEntry e) {
            if (e == null)
                return;
            initIfEmpty(e);
            if (root != e) {
                e.prev = tail;
                tail.next = e;

                tail = e;
            }

            last = e;

            if (max == null || e.index > max.index)
                max = e;
        }

        PageEntry getCursor() {
            return cursor;
        }

        /**
         * Moves toward tail, so nodes prepended before root are never reached; past tail the
         * cursor becomes null and replay ends.
         */
        void advanceCursor() {
            if (cursor != null)
                cursor = cursor.next;
        }

        void resetCursor() {
            cursor = root;
        }

        void clear() {
            root = head = tail = last = max = cursor = null;
        }

        /**
         * Debug text from head to tail, e.g.
         * "0:10:10[root][head][cursor]-10:10:20[tail][last][max]".
         */
        public String toString() {
            PageEntry node = head;
            final StringBuilder sb = new StringBuilder();

            while (node != null) {
                if (sb.length() > 0)
                    sb.append("-");
                sb.append(node);
                if (node == root)
                    sb.append("[root]");
                if (node == head)
                    sb.append("[head]");
                if (node == tail)
                    sb.append("[tail]");
                if (node == cursor)
                    sb.append("[cursor]");
                if (node == last)
                    sb.append("[last]");
                if (node == max)
                    sb.append("[max]");
                node = node.next;
            }

            return sb.toString();
        }
    }

    /**
     * Saves chains per key through PrefsBase under the name page_sequence_cache. When the stored
     * cache_version is not 1, everything is discarded.
     */
    private static class PageSequenceStore extends PrefsBase {

        protected PageSequenceStore() {
            super(AppContext.get(), "page_sequence_cache", Context.MODE_PRIVATE);

            LogUtil.logDebugTagged("PageSequence", "cached=" + getCacheVersion()
                    + " current=1");

            // A missing version (-1) means a first run, so writing 1 here lets the check below
            // pass without clearing.
            if (getCacheVersion() < 0)
                putInt("cache_version", 1);

            // Any other version clears the base store and writes 1 back.
            if (this.isVersionOutdated()) {
                LogUtil.logDebugTagged("PageSequence", "needDiscardCache" +
                        " old=" + getCacheVersion() +
                        " new=1");
                clear();
                putInt("cache_version", 1);
            }
        }

        /**
         * Writes the chain from head to tail as space-separated entries, e.g. "0:10:10 10:10:20";
         * a null sequence writes "".
         */
        void saveSequence(String key, PageSequence sequence) {
            // An empty key saves no chain, because the constructor rejects only null.
            if (TextUtils.isEmpty(key))
                return;
            StringBuilder seq = new StringBuilder();
            if (sequence != null) {
                PageEntry node = sequence.getHead();
                while (node != null) {
                    if (seq.length() > 0)
                        seq.append(" ");
                    seq.append(node.serialize());
                    node = node.next;
                }
            }
            putString(key + "__sq", seq.toString());
        }

        void saveTimestamp(String key, long ts) {
            putLong(key + "__ts", ts);
        }

        void saveFingerprint(String key, String fingerprint) {
            putString(key + "__fp", fingerprint != null ? fingerprint : "");
        }

        int getCacheVersion() {
            return getInt("cache_version", -1);
        }

        /**
         * Empty data gives an empty chain. Otherwise each entry is parsed and appended, which also
         * rebuilds root, max and last.
         */
        PageSequence loadSequence(String key) {
            String serialized = getStringOrDefault(key + "__sq", "");
            PageSequence sequence;
            if (TextUtils.isEmpty(serialized))
                sequence = new PageSequence();
            else {
                String[] entries = serialized.split(" ");
                sequence = new PageSequence();
                for (String e : entries) {
                    // A malformed entry is printed and skipped, and the other entries still load.
                    try {
                        PageEntry node = new PageEntry();
                        node.parse(e);
                        sequence.append(node);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return sequence;
        }

        String loadFingerprint(String key) {
            return getString(key + "__fp");
        }

        long loadTimestamp(String key) {
            return getLong(key + "__ts");
        }

        boolean isVersionOutdated() {
            return 1 != getCacheVersion();
        }

    }

}
