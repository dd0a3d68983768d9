/*
 * Fetches the tag list from the "/Video/Choose" path on the default API base URL and holds it for
 * a screen that asks later or waits on a listener. fetchTags() resets the loaded flag and starts a
 * GET with caching on, and responseCallback stores the latest non-empty list and notifies the
 * single listener. The loaded flag turns true only on a result not taken from cache, so a cached
 * result can fill the list early while a waiting screen keeps waiting for the network.
 */
package com.obmeria.moviehunter.ui.tagsubscribe;

import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.ui.tagsubscribe.model.TagItem;
import com.obmeria.moviehunter.ui.tagsubscribe.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class TagLoader {
    private List<TagItem> tags = new ArrayList<>();
    private boolean loaded;

    private TagsLoadedListener listener;

    private static volatile TagLoader instance;

    public static TagLoader getInstance() {
        if (instance == null) {
            synchronized (TagLoader.class) {
                instance = new TagLoader();
            }
        }

        return instance;
    }

    void setListener(TagsLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    List<TagItem> getTags() {
        return tags;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    public void fetchTags() {
        Requester requester = RequesterFactory.create(null);
        String targetUrl = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl,
                "/Video/Choose");
        Requester.RequestOptions options = new Requester.RequestOptions();
        options.cacheKey = "cache_tag_subscribe";
        options.cacheEnabled = true;
        options.saveCache = true;
        requester.setOptions(options);
        // Reset before the request so isLoaded() reports false while a new fetch is under way.
        loaded = false;
        requester.executeGet(targetUrl, null, TagList.newParser(), responseCallback);
    }

    private Requester.Callback responseCallback = new Requester.Callback() {
        @Override
        public void onResult(Response result) {
            // A cached result updates tags but leaves loaded false, so only a network result ends
            // the wait.
            if (!result.fromCache) {
                loaded = true;
            }
            if (result.success) {
                TagList data = (TagList) result.data;
                // An empty successful result keeps the previous tags; from the network it still ends
                // the listener's wait.
                if (data.tags != null && data.tags.size() > 0) {
                    tags = data.tags;
                    if (listener != null) {
                        listener.onTagsLoaded(tags);
                    }
                } else if (loaded && listener != null) {
                    listener.onTagsLoaded(tags);
                }
            } else if (loaded) {
                if (listener != null) {
                    listener.onTagsLoaded(tags);
                }
            }
        }
    };
}
