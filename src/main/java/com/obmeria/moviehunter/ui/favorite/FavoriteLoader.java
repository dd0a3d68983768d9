/*
 * Network source for the favourites list that keeps pages in a PageCacheProxy store keyed by a
 * fingerprint from TimelineConfig. Before each load or pull, it swaps the request for the next or
 * previous page held in the store. It also adds the fingerprint as the fp URL parameter and sets
 * cache options. After a non-empty result, it saves the page back. When the first load finds a
 * fresh store for the same fingerprint, the view is asked to refresh 500 ms later.
 */
package com.obmeria.moviehunter.ui.favorite;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.common.release.ReleaseRegistry;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.util.NetworkUtils;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.config.TimelineConfig;
import com.obmeria.moviehunter.paging.PageCache;
import com.obmeria.moviehunter.paging.PageCacheProxy;
import com.obmeria.moviehunter.paging.PageRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FavoriteLoader extends NetworkDataSource {


    /**
     * Read once in the constructor; an empty value turns off the fp parameter and the
     * fingerprint-based cache checks.
     */
    private String fingerprint;

    /**
     * True until the first load or pull result arrives; only while it is true can isCacheValid
     * return true.
     */
    private boolean firstLoad = true;

    private PageCacheProxy favoriteStore;

    /**
     * Requests built from the store in load and pull, kept so the matching result can be saved
     * relative to them.
     */
    private PageRequest loadRequest;
    private PageRequest pullRequest;

    private FavoriteContract.FavoriteRefreshView refreshView;

    public FavoriteLoader(Context context, ReleaseRegistry releaseRegistry) {
        super(context, releaseRegistry);
        favoriteStore = new PageCacheProxy(new PageCache("Favorite"));
        fingerprint = TimelineConfig.getFingerprintSection().getFingerprint();
    }

    public void setRefreshView(FavoriteContract.FavoriteRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    protected void applyLoadResult(CardResponse data, int cardsSize) {
        // Evaluated before firstLoad is cleared below; after that it would always be false.
        final boolean cacheValid = isCacheValid(firstLoad, fingerprint);
        super.applyLoadResult(data, cardsSize);
        PageRequest request = (PageRequest) loadParams;
        // Empty pages are not written to the store.
        if (cardsSize > 0) {
            favoriteStore.saveNextPage(loadRequest, request, fingerprint);
        }
        firstLoad = false;
        // The first page came from a still valid cache, so trigger a refresh shortly afterwards
        if (cacheValid) {
            // The view is asked to refresh 500 ms later; refreshView stays null if setRefreshView was
            // never called.
            MainHandler.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.refresh();
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void applyPullResult(CardResponse data, int cardsSize) {
        super.applyPullResult(data, cardsSize);
        PageRequest request = (PageRequest) pullParams;
        if (cardsSize > 0) {
            favoriteStore.savePrevPage(pullRequest, request, fingerprint);
        }
        firstLoad = false;
    }

    @Override
    public void load() {
        loadRequest = favoriteStore.getNextPageForKey((PageRequest) loadParams, fingerprint);
        loadParams = loadRequest;
        loadConfig.urlParams = addFingerprint(loadConfig.urlParams, fingerprint);
        // Example: fingerprint f1 with store key f0, or with no key, selects the cache_favourite
        // cache; with key f1, no cache key is set here. Without a fingerprint, the cache is always
        // used and forced.
        if (!TextUtils.isEmpty(fingerprint)) {
            loadConfig.cacheTime = Integer.MAX_VALUE;
            if (TextUtils.isEmpty(favoriteStore.getKey()) ||
                    !TextUtils.equals(fingerprint, favoriteStore.getKey())) {
                loadConfig.cacheKey = "cache_favourite";
                loadConfig.useCache = true;
            }
        } else {
            loadConfig.cacheKey = "cache_favourite";
            loadConfig.useCache = true;
            loadConfig.forceCache = true;
        }
        super.load();
    }

    @Override
    public void pull() {
        pullRequest = favoriteStore.getPrevPageForKey((PageRequest) pullParams, fingerprint);
        pullParams = pullRequest;
        pullConfig.urlParams = addFingerprint(pullConfig.urlParams, fingerprint);
        // Pulls set the cache time to the maximum whether or not there is a fingerprint.
        pullConfig.cacheTime = Integer.MAX_VALUE;
        super.pull();
    }

    private Map<String, String> addFingerprint(Map<String, String> urlParams, String fingerprint) {
        // An empty fingerprint returns the map untouched, possibly null; otherwise a null map is
        // created and fp is added URL-encoded.
        if (!TextUtils.isEmpty(fingerprint)) {
            if (urlParams == null) {
                urlParams = new HashMap<>();
            }
            urlParams.put("fp", URLEncoder.encode(fingerprint));
        }
        return urlParams;
    }

    @Override
    protected CardListParser createRequest() {
        return new FavoriteParser();
    }

    // True on the first load while the stored pages are still fresh and belong to the current fingerprint
    private boolean isCacheValid(boolean firstLoad, String fingerprint) {
        long maxCacheTime = TimelineConfig.getFingerprintSection().getPullInterval();
        return firstLoad && NetworkUtils.isWithinInterval(favoriteStore.getTimestamp()
                , System.currentTimeMillis(), maxCacheTime) && !TextUtils.isEmpty(favoriteStore.getKey()) && TextUtils.equals
                (fingerprint, favoriteStore.getKey());
    }
}
