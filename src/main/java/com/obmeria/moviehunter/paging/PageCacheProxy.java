/*
 * Converts between PageRequest paging parameters and PageCache entries. A request's offset maps to
 * an entry's index and its limit to the entry's offset, and on save the next or previous request's
 * offset goes into pageId. Lookups consult the cache only when its fingerprint is non-empty and
 * equals the given key; otherwise the current request comes back unchanged.
 */
package com.obmeria.moviehunter.paging;

import android.text.TextUtils;

public class PageCacheProxy {

    private PageCache cache;

    public PageCacheProxy(PageCache cache) {
        this.cache = cache;
    }

    public String getKey() {
        return cache.getFingerprint();
    }

    /**
     * Example: with max entry {index 20, offset 10, pageId 30} and curPage offset 0, limit 10, the
     * cache rewrites the index to 30, so curPage becomes offset 30, limit 10.
     */
    public PageRequest getNextPageForKey(PageRequest curPage, String key) {
        PageRequest nextPage = curPage;

        if (!TextUtils.isEmpty(cache.getFingerprint())
                && TextUtils.equals(cache.getFingerprint(), key)) {
            PageCache.PageEntry curCachePage = null;
            if (curPage != null) {
                curCachePage = new PageCache.PageEntry();
                curCachePage.index = curPage.offset;
                curCachePage.offset = curPage.limit;
            }

            PageCache.PageEntry nextCachePage = cache.getNextPage(curCachePage);
            if (nextCachePage != null) {
                // Index -1 means the cache has no usable position, so null is returned instead of
                // a request.
                if (nextCachePage.index == -1) {
                    nextPage = null;
                } else {
                    // curPage is modified in place when present.
                    nextPage = curPage != null ? curPage : new PageRequest();
                    nextPage.offset = nextCachePage.index;
                    if (nextCachePage.index != -1)
                        nextPage.limit = nextCachePage.offset;
                }
            }
        }

        return nextPage;
    }

    /**
     * Builds a new entry on every call because the cache links it into its chain. Without curPage
     * the index stays -1, and without nextPage pageId stays -1.
     */
    public void saveNextPage(PageRequest curPage, PageRequest nextPage, String key) {
        PageCache.PageEntry curEntry = new PageCache.PageEntry();
        if (curPage != null) {
            curEntry.index = curPage.offset;
            curEntry.offset = curPage.limit;
        }
        if (nextPage != null)
            curEntry.pageId = nextPage.offset;
        cache.recordNext(curEntry, key);
    }

    public long getTimestamp() {
        return cache.getTimestamp();
    }

    /**
     * Same conversion as getNextPageForKey, except that the answer never comes from the replay
     * cursor.
     */
    public PageRequest getPrevPageForKey(PageRequest curPage, String key) {
        PageRequest prevPage = curPage;

        if (!TextUtils.isEmpty(cache.getFingerprint())
                && TextUtils.equals(cache.getFingerprint(), key)) {
            PageCache.PageEntry curCachePage = null;
            if (curPage != null) {
                curCachePage = new PageCache.PageEntry();
                curCachePage.index = curPage.offset;
                curCachePage.offset = curPage.limit;
            }

            PageCache.PageEntry prevCachePage = cache.getPrevPage(curCachePage);
            if (prevCachePage != null) {
                if (prevCachePage.index == -1) {
                    prevPage = null;
                } else {
                    prevPage = curPage != null ? curPage : new PageRequest();
                    prevPage.offset = prevCachePage.index;
                    if (prevCachePage.index != -1)
                        prevPage.limit = prevCachePage.offset;
                }
            }
        }

        return prevPage;
    }

    /**
     * Mirrors saveNextPage but feeds recordPrev; pageReq's offset becomes pageId.
     */
    public void savePrevPage(PageRequest curPage, PageRequest pageReq, String key) {
        PageCache.PageEntry pageToSave = new PageCache.PageEntry();
        if (curPage != null) {
            pageToSave.index = curPage.offset;
            pageToSave.offset = curPage.limit;
        }

        if (pageReq != null)
            pageToSave.pageId = pageReq.offset;

        cache.recordPrev(pageToSave, key);
    }
}
