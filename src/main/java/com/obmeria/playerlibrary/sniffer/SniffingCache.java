/*
 * A single shared instance puts one small LRU cache, keyed by source url, in front of four
 * sniffers. Each sniff method first looks for a cached result of its own result class. On a hit it
 * calls the listener synchronously and returns null instead of a sniffer. On a miss it starts the
 * matching sniffer with a fresh SniffingInfo that holds only the url, and wraps the listener so
 * that successful results are stored before they are passed on. Callers must therefore accept a
 * null return, and a callback that may run before the method returns.
 */
package com.obmeria.playerlibrary.sniffer;

import android.util.LruCache;

import com.taldatec.common.util.Preconditions;
import com.obmeria.playerlibrary.sniffer.common.CommonInfo;
import com.obmeria.playerlibrary.sniffer.common.CommonSniffer;
import com.obmeria.playerlibrary.sniffer.format.FormatInfo;
import com.obmeria.playerlibrary.sniffer.format.FormatSniffer;
import com.obmeria.playerlibrary.sniffer.youtube.MediaInfo;
import com.obmeria.playerlibrary.sniffer.youtube.YouTubeSnifferProxy;
import com.obmeria.playerlibrary.sniffer.youtube.YouTubeInfo;
import com.obmeria.playerlibrary.sniffer.youtube.YouTubeSniffer;

/**
 * Caches successful sniffing results by source url.
 */

public class SniffingCache {

    /**
     * Volatile for the double-checked locking in getInstance, so a thread that sees a non-null
     * reference also sees a fully built object.
     */
    private static volatile SniffingCache instance;

    /**
     * Holds at most 16 results; LruCache drops the least recently used beyond that. Source urls
     * are the keys, and all sniff kinds share this one cache.
     */
    private LruCache<String, SniffingInfo> cache = new LruCache<String, SniffingInfo>(16);

    private SniffingCache() {
    }

    public static SniffingCache getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (SniffingCache.class) {
                if (instance == null) {
                    instance = new SniffingCache();
                }
            }
        }

        return instance;
    }

    /**
     * A result of another type than the caller's counts as a miss. A hit sets fromCache on the
     * shared cached object, so every later hit for that url sees it set too.
     */
    private <T extends SniffingInfo> T getCached(String url, Class<T> type) {
        SniffingInfo cached = cache.get(url);
        // isInstance is false for null, so a missing url and an entry of another type both return
        // null. For example, a url cached by sniffCommon is a miss for sniffFormats.
        if (!type.isInstance(cached)) {
            return null;
        }
        cached.fromCache = true;

        return type.cast(cached);
    }

    public AbstractSniffer<MediaInfo> sniffMedia(String url, final SniffCallback<MediaInfo> listener) {
        Preconditions.checkNotNull(url, "url");
        Preconditions.checkNotNull(listener, "listener");

        MediaInfo cached = getCached(url, MediaInfo.class);
        if (cached != null) {
            // A hit returns null because no sniffer is running that could be cancelled or
            // released.
            listener.onResult(true, cached);
            return null;
        }

        // Only url is set, so userAgent starts at defaultUserAgent and no headers or form data are
        // sent.
        SniffingInfo sniffingInfo = new SniffingInfo();
        sniffingInfo.url = url;

        YouTubeSnifferProxy sniffer = new YouTubeSnifferProxy();
        sniffer.setCallback(new SniffCallback<MediaInfo>() {

            @Override
            public void onResult(boolean success, MediaInfo result) {
                if (success) {
                    // Only successful results are stored, so a failed url is sniffed again on the
                    // next call. The key is result.url rather than the url argument, so a later
                    // hit depends on the sniffer keeping the source url in its result.
                    cache.put(result.url, result);
                }

                listener.onResult(success, result);
            }

        });

        sniffer.start(sniffingInfo);

        return sniffer;
    }

    public AbstractSniffer<FormatInfo> sniffFormats(String url, final SniffCallback<FormatInfo> listener) {
        Preconditions.checkNotNull(url, "url");
        Preconditions.checkNotNull(listener, "listener");

        FormatInfo cached = getCached(url, FormatInfo.class);
        if (cached != null) {
            listener.onResult(true, cached);
            return null;
        }

        SniffingInfo sniffingInfo = new SniffingInfo();
        sniffingInfo.url = url;

        FormatSniffer sniffer = new FormatSniffer();
        sniffer.setCallback(new SniffCallback<FormatInfo>() {

            @Override
            public void onResult(boolean success, FormatInfo result) {
                if (success) {
                    cache.put(result.url, result);
                }

                listener.onResult(success, result);
            }

        });

        sniffer.start(sniffingInfo);

        return sniffer;
    }

    public AbstractSniffer<CommonInfo> sniffCommon(String url, final SniffCallback<CommonInfo> listener) {
        Preconditions.checkNotNull(url, "url");
        Preconditions.checkNotNull(listener, "listener");

        CommonInfo cached = getCached(url, CommonInfo.class);
        if (cached != null) {
            listener.onResult(true, cached);
            return null;
        }

        SniffingInfo sniffingInfo = new SniffingInfo();
        sniffingInfo.url = url;

        CommonSniffer sniffer = new CommonSniffer();
        sniffer.setCallback(new SniffCallback<CommonInfo>() {

            @Override
            public void onResult(boolean success, CommonInfo result) {
                if (success) {
                    cache.put(result.url, result);
                }

                listener.onResult(success, result);
            }

        });

        sniffer.start(sniffingInfo);

        return sniffer;
    }

    public AbstractSniffer<YouTubeInfo> sniffYouTube(String url, final SniffCallback<YouTubeInfo> listener) {
        Preconditions.checkNotNull(url, "url");
        Preconditions.checkNotNull(listener, "listener");

        YouTubeInfo cached = getCached(url, YouTubeInfo.class);
        if (cached != null) {
            listener.onResult(true, cached);
            return null;
        }

        SniffingInfo sniffingInfo = new SniffingInfo();
        sniffingInfo.url = url;

        YouTubeSniffer sniffer = new YouTubeSniffer();
        sniffer.setCallback(new SniffCallback<YouTubeInfo>() {

            @Override
            public void onResult(boolean success, YouTubeInfo result) {
                if (success) {
                    // YouTubeSniffer copies the source url into its result in start, so here
                    // result.url matches the requested url.
                    cache.put(result.url, result);
                }

                listener.onResult(success, result);
            }

        });

        // The callback must be set before start, because with an empty url YouTubeSniffer.start
        // reports its error synchronously.
        sniffer.start(sniffingInfo);

        return sniffer;
    }

}
