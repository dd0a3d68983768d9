/*
 * Extends the list data source with two network paths that fill it from card responses: load,
 * which appends cards at the end, and pull, which inserts new cards after the leading sticky
 * cards. Each request is tagged with its kind, and the shared responseListener routes its result
 * to onLoadResult or onPullResult. Those report to the LoadCallback or PullCallback, convert each
 * card through the converter registry, add the models, notify once and then keep the response's
 * paging config for the next request. Whether a request counts as first or more depends on whether
 * the list already has items.
 */
package com.taldatec.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.card.manager.CardManager;
import com.taldatec.converter.CardConverter;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.cardx.parse.ParseConfig;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.paging.PagingParams;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.common.release.Releasable;
import com.taldatec.common.release.ReleaseRegistry;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.FileOverrideParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkDataSource extends ListDataSource implements Releasable {
    protected static boolean debug = AppConfig.debug;

    protected Context context;
    protected ReleaseRegistry requestManager;
    protected CardManager converterRegistry;

    public NetworkDataSource(Context context, ReleaseRegistry requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        // Registers itself with the given registry, which is also handed to RequesterFactory for
        // every request this source creates.
        this.requestManager.register(this);
        this.converterRegistry = CardManager.getInstance();
    }

    /**
     * Converts each raw card with the converter registered for its type and appends the model
     * without notifying; returns how many were actually added. A card with no converter or a
     * failed conversion reaches mapLoadedModel as null, so the callback can still supply, replace
     * or drop a model. A model refused by add, such as a second card of a hidden type, is not
     * counted.
     */
    private int addLoadedCards(List<CardVo> ovs, Response response) {
        if (ovs == null || ovs.size() == 0) {
            return 0;
        }
        int filled = 0; //add success card counts
        for (CardVo ov : ovs) {
            CardConverter converter = converterRegistry.getConverter(ov.type);
            CardModel model = null;
            if (converter == null) {
                if (debug) {
                    Log.w("NetworkDataSource", "NO converter for ov: " + ov);
                }
            } else {
                model = converter.convert(ov);
                if (model == null) {
                    if (debug) {
                        Log.e("NetworkDataSource", "convert failed: " + ov);
                    }
                } else {
                    // The model is named with the requester's cache key.
                    model.setName(response.requester.getCacheKey());
                }
            }

            if (loadCallback != null) {
                model = loadCallback.mapLoadedModel(ov, model);
            }

            if (model != null) {
                if (debug) {
                    Log.i("NetworkDataSource", "添加卡片:" + model.getClass().getSimpleName());
                }
                if (add(model, false)) {
                    filled++;
                }
            }
        }

        return filled;
    }
    
    //
    // load more
    //

    protected PagingParams loadParams;
    protected RequestConfig loadConfig;
    protected LoadCallback loadCallback;
    /**
     * The load requester most recently sent; releaseLoadTask nulls it when that requester's result
     * arrives.
     */
    protected Requester loadTask;
    protected String loadUrl = "http://loadUrl";

    // request types stored on the requester under KEY_REQUEST_TYPE
    private static final int TYPE_LOAD = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_PULL = 3;
    private static final int TYPE_PULL_MORE = 4;
    protected static final int KEY_REQUEST_TYPE = 4262;

    /**
     * Options for one path: useCache and forceCache take effect only while the list is empty,
     * cacheParams goes to the parser, a non-empty dataKey wraps the parser, loadOnce applies to
     * pulls, and urlParams override paging params of the same name.
     */
    public static class RequestConfig {
        public boolean useCache;
        public boolean forceCache;
        public final ParseConfig cacheParams = new ParseConfig();
        public String cacheKey;
        public long cacheTime;
        public String dataKey;

        /** used by pullData only */
        public boolean loadOnce = false;

        /** url parameters for request */
        public Map<String, String> urlParams;

        /** http headers for request */
        public Map<String, String> headers;
    }

    /**
     * default implementation: set loadParams from result.
     */
    protected void applyLoadResult(CardResponse result, int filled) {
        // Keeping result.config makes the next load send its paging params and lets hasLoadMore
        // read isHasMore from it.
        loadParams = result.config;
    }

    private void releaseLoadTask(Requester requester) {
        // Compared by identity, so a result from an older requester does not clear the field that
        // names a newer one.
        if (loadTask == requester) {
            loadTask = null;
        }
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    /**
     * Order for one load result: onCacheLoaded (cache responses, success only) or onLoadData or
     * onLoadMore, whether or not it succeeded; then mapLoadedModel per card; then onCacheFilled or
     * onLoadFilled on success. onLoadStart fires just before the request is sent.
     */
    public static interface LoadCallback {
        void onLoadStart(String url, boolean loadMore);

        CardModel mapLoadedModel(CardVo ov, CardModel model);
        
        void onCacheLoaded(String cacheKey, List<CardVo> ovs, Object data, boolean hasMore);

        void onLoadData(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore);

        void onLoadMore(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore);

        void onLoadFilled(int filled, boolean loadMore);

        void onCacheFilled(int filled);
    }

    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
    }

    public void load() {
        loadData();
    }

    private void loadData() {
        // Any load still in flight is cancelled before the new one starts.
        cancelLoad();

        // An empty list sends a first load; once it has items the request is a load more, and the
        // tag decides which callback runs and whether existing cards are replaced.
        final boolean isLoadMore = hasItems();
        Requester loadTask = RequesterFactory.create(requestManager);
        applyCacheOptions(loadTask, loadConfig);
        loadTask.setTag(KEY_REQUEST_TYPE, isLoadMore ? TYPE_LOAD_MORE : TYPE_LOAD);

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        if (loadParams != null) {
            // Paging params from the last response go in first, so loadConfig.urlParams with the
            // same key win.
            params.putAll(loadParams.toMap());
        }
        if (loadConfig != null) {
            if (loadConfig.urlParams != null && !loadConfig.urlParams.isEmpty()) {
                params.putAll(loadConfig.urlParams);
            }
            if (loadConfig.headers != null && !loadConfig.headers.isEmpty()) {
                headers.putAll(loadConfig.headers);
            }
        }
        final String requestUrl = UrlUtils.appendParams(loadUrl, params);
        ResponseParser<String, CardResponse> parser = prepareCache(createRequest(), loadConfig);
        if (loadCallback != null) {
            if (debug) { Log.d("NetworkDataSource", "onLoadStart url=" + requestUrl + " isLoadMore=" + isLoadMore); }
            loadCallback.onLoadStart(requestUrl, isLoadMore);
        }
        // The field is set right before sending, so cancelLoad targets this request.
        this.loadTask = loadTask;
        loadTask.executeGet(requestUrl, headers, parser, responseListener);
    }

    protected ResponseParser<String, CardResponse> prepareCache(CardListParser parser, RequestConfig config) {
        if (parser != null && config != null) {
            // Identity check: only the pull config gets parseAll set, and it stays set on that
            // config's ParseConfig for later requests.
            if (config == pullConfig) {
                config.cacheParams.parseAll = true;
            }
            parser.setConfig(config.cacheParams);
            // A null or empty dataKey returns the plain parser; otherwise the parser is wrapped in
            // a FileOverrideParser with that key.
            return TextUtils.isEmpty(config.dataKey) ? parser : new FileOverrideParser<>(parser, config.dataKey);
        }
        // With no parser or no config the parser is returned untouched.
        return parser;
    }

    //
    // pull to refresh
    //

    protected PagingParams pullParams;
    protected RequestConfig pullConfig;
    protected PullCallback pullCallback;
    protected Requester pullTask;
    protected String pullUrl = "http://pullUrl";

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public static interface PullCallback {
        void onPullStart(String url, boolean pullMore);

        CardModel mapPulledModel(CardVo ov, CardModel model);

        void onPullData(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore);

        void onPullMore(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore);

        void onPullFilled(int filled, boolean pullMore);
    }

    /**
     * Used only when pullConfig.loadOnce is set: the number of pulls that added cards, and the
     * most cards one pull has added.
     */
    private int loadedPages;
    private int pageSize;

    @Override
    public void clear(boolean notify) {
        // Dropping both paging configs makes the next load start without paging params and the
        // next pull fall back to limit=5.
        super.clear(notify);

        this.loadParams = null;
        this.pullParams = null;
    }

    public void setPullCallback(PullCallback callback) {
        this.pullCallback = callback;
    }

    /**
     * Converts and maps pulled cards like addLoadedCards, but inserts them as one block at the top
     * of the list, after any leading sticky cards, keeping their order; returns how many were
     * added.
     */
    private int addPulledCards(List<CardVo> ovs, Response response) {
        if (ovs == null || ovs.size() == 0) {
            return 0;
        }

        int filled = 0;
        int pos = -1;
        int start = 0;
        for (CardVo ov : ovs) {
            CardConverter converter = converterRegistry.getConverter(ov.type);
            CardModel model = null;
            if (converter == null) {
                if (debug) {
                    Log.w("NetworkDataSource", "NO converter for ov: " + ov);
                }
            } else {
                model = converter.convert(ov);
                if (model == null) {
                    if (debug) {
                        Log.e("NetworkDataSource", "convert failed: " + ov);
                    }
                } else {
                    model.setName(response.requester.getCacheKey());
                }
            }

            if (pullCallback != null) {
                model = pullCallback.mapPulledModel(ov, model);
            }

            if (model != null) {
                // The insert point is found once, at the first model to insert; with items
                // [sticky, sticky, normal] the loop stops at 2, and if all items are sticky it
                // stops at the size, which addAt accepts as an append.
                if (pos == -1) {
                    // insert after the leading sticky cards
                    List<CardModel> cards = getItems();
                    if (cards != null && cards.size() > 0) {
                        do {
                            pos++;
                        } while (pos < cards.size() && cards.get(pos).isSticky());
                    } else {
                        pos = 0;
                    }
                    start = pos;
                }
                if (debug) {
                    Log.i("NetworkDataSource", "添加下拉卡片:" + model.getClass().getSimpleName());
                }
                // pos moves on only after a successful insert, so the next model lands right after
                // the last one added.
                if (addAt(model, false, pos)) {
                    filled++;
                    pos++;
                }
            }
        }

        // Example with loadOnce: two sticky cards (start = 2), an earlier pull set pageSize to 5,
        // and this pull added 3; removeCount is min(5, 3) = 3, so indices 5 to 7 are cleared by
        // removing at index 5 three times.
        if (pullConfig != null ? pullConfig.loadOnce : false) {
            if (loadedPages > 0 && pageSize > 0) { // drop the cards of the previous pull
                int removeCount = Math.min(pageSize, filled);
                int end = start + filled + removeCount;
                LogUtil.logInfo("NetworkDataSource", "remove last pull data from:" + (start + filled) + " to:" + end);
                for (int i = start + filled; i < end; i++) {
                    // Removing at a fixed index works because each removal shifts the following
                    // cards down; each removeAt also sends onDataChanged.
                    removeAt(start + filled);
                }
            }

            // Only pulls that added cards count, and pageSize keeps the largest number added by
            // one pull.
            if (filled > 0) {
                loadedPages++;
                if (filled > pageSize) {
                    pageSize = filled;
                }
            }
        }

        return filled;
    }

    /**
     * default implementation: set pullParams from result.
     */
    protected void applyPullResult(CardResponse result, int filled) {
        // Keeping result.config makes the next pull send these paging params instead of the
        // default limit.
        pullParams = result.config;
    }

    private void releasePullTask(Requester requester) {
        if (pullTask == requester) {
            pullTask = null;
        }
    }

    public void pull() {
        pullData();
    }
    
    private void pullData() {
        cancelPull();

        // An empty list sends a plain pull; with items present it is tagged as pull more.
        final boolean isPullMore = canPullMore();
        Requester pullTask = RequesterFactory.create(requestManager);
        pullTask.setTag(KEY_REQUEST_TYPE, isPullMore ? TYPE_PULL_MORE : TYPE_PULL);

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        if (pullParams != null) {
            params.putAll(pullParams.toMap());
        } else {
            // With no paging config from an earlier pull, the request asks for 5 cards.
            params.put("limit", "5");
        }
        if (pullConfig != null) {
            if (pullConfig.urlParams != null && !pullConfig.urlParams.isEmpty()) {
                params.putAll(pullConfig.urlParams);
            }
            if (pullConfig.headers != null && !pullConfig.headers.isEmpty()) {
                headers.putAll(pullConfig.headers);
            }
        }
        String requestUrl = UrlUtils.appendParams(pullUrl, params);
        ResponseParser<String, CardResponse> parser = prepareCache(createRequest(), pullConfig);
        if (pullCallback != null) {
            if (debug) { Log.d("NetworkDataSource", "onPullStart url=" + requestUrl + " isPullMore=" + isPullMore); }
            pullCallback.onPullStart(requestUrl, isPullMore);
        }
        this.pullTask = pullTask;
        pullTask.executeGet(requestUrl, headers, parser, responseListener);
    }

    /**
     * Cache reading and saving are switched on only while the list is empty, so once items exist
     * the flags stay unset; a null config still gets an empty RequestOptions.
     */
    private void applyCacheOptions(Requester task, RequestConfig config) {
        Requester.RequestOptions opts = new Requester.RequestOptions();
        if (config != null) {
            // cacheTime is a cache lifetime, not a request timeout; the requester's cache keeps
            // no expiry, so it is not passed on.
            if (config.useCache && !hasItems()) {
                opts.cacheEnabled = true;
                opts.cacheKey = config.cacheKey;
            }
            if (config.forceCache && !hasItems()) {
                opts.saveCache = true;
            }
        }
        task.setOptions(opts);
    }

    /**
     * One listener serves every request; the request kind is read back from the tag, and a
     * requester without an Integer tag is ignored.
     */
    private Requester.Callback responseListener = new Requester.Callback() {
        @Override
        public void onResult(Response response) {
            final Requester requester = response.requester;
            Object requestType = requester.getTag(KEY_REQUEST_TYPE);
            if (requestType instanceof Integer) {
                switch ((Integer) requestType) {
                    case TYPE_LOAD:
                        releaseLoadTask(requester);
                        onLoadResult(response, false);
                        break;
                    case TYPE_LOAD_MORE:
                        releaseLoadTask(requester);
                        onLoadResult(response, true);
                        break;
                    case TYPE_PULL:
                        releasePullTask(requester);
                        onPullResult(response, false);
                        break;
                    case TYPE_PULL_MORE:
                        releasePullTask(requester);
                        onPullResult(response, true);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    
    /**
     * Callbacks receive the raw cards before any are added, even for a failed response; the list
     * changes only when the response succeeded and has a parsed body.
     */
    private void onLoadResult(Response response, boolean loadMore) {
        int filled = 0;
        List<CardVo> ovs = null;
        Object jsonValue = null;
        boolean hasMore = false;
        CardResponse result = (CardResponse) response.data;
        if (result != null) {
            ovs = result.cards;
            jsonValue = result.data;
            if (result.config != null) {
                hasMore = result.config.isHasMore();
            }
        }
        if (loadCallback != null) {
            if (response.fromCache) { // cache callback
                if (response.success) {
                    if (debug) { Log.d("NetworkDataSource", "onLoadCache data=" + ovs + " hasMore=" + hasMore); }
                    loadCallback.onCacheLoaded(response.requester.getCacheKey(), ovs, jsonValue, hasMore);
                }
            } else { // load callback
                if (loadMore) {
                    if (debug) { Log.d("NetworkDataSource", "onLoadMore success=" + response.success + " data=" + ovs + " hasMore=" + hasMore); }
                    loadCallback.onLoadMore(response.requester.getCacheKey(), response.success, ovs, jsonValue, hasMore);
                } else {
                    if (debug) { Log.d("NetworkDataSource", "onLoadData success=" + response.success + " data=" + ovs + " hasMore=" + hasMore); }
                    loadCallback.onLoadData(response.requester.getCacheKey(), response.success, ovs, jsonValue, hasMore);
                }
            }
        }
        if (response.success) {
            if (result != null) {
                // A first load replaces existing cards only when it brings at least one card, so
                // an empty first load keeps the old list; because load keeps the same tag for its
                // cache and network responses, a later network result also replaces cards filled
                // from cache. super.clear is used so pullParams survive.
                if (!loadMore && getCount() > 0 && result.cards != null && result.cards.size() > 0) {
                    super.clear(false);
                }
                filled = addLoadedCards(result.cards, response); // load data filled
                // One onDataChanged covers the whole batch, since addLoadedCards adds without
                // notifying.
                notifyChanged(); // data changed notification
                applyLoadResult(result, filled);
            }
            if (loadCallback != null) {
                if (response.fromCache) {
                    if (debug) { Log.d("NetworkDataSource", "onCacheFilled fillCount=" + filled); }
                    loadCallback.onCacheFilled(filled); // load cache filled notification
                } else {
                    if (debug) { Log.d("NetworkDataSource", "onLoadFilled fillCount=" + filled + " loadMore=" + loadMore); }
                    loadCallback.onLoadFilled(filled, loadMore); // load success notification
                }
            }
        }
    }
    
    /**
     * Same flow as onLoadResult without a cache branch; pulled cards are inserted at the top and
     * existing cards are kept, apart from the loadOnce trimming in addPulledCards.
     */
    private void onPullResult(Response response, boolean pullMore) {
        int filled = 0;
        List<CardVo> ovs = null;
        Object jsonValue = null;
        boolean hasMore = false;
        CardResponse result = (CardResponse) response.data;
        if (result != null) {
            ovs = result.cards;
            jsonValue = result.data;
            if (result.config != null) {
                hasMore = result.config.isHasMore();
            }
        }
        if (pullCallback != null) {
            if (pullMore) {
                if (debug) { Log.d("NetworkDataSource", "onPullMore success=" + response.success + " data=" + ovs + " hasMore=" + hasMore); }
                pullCallback.onPullMore(response.requester.getCacheKey(), response.success, ovs, jsonValue, hasMore);
            } else {
                if (debug) { Log.d("NetworkDataSource", "onPullData success=" + response.success + " data=" + ovs + " hasMore=" + hasMore); }
                pullCallback.onPullData(response.requester.getCacheKey(), response.success, ovs, jsonValue, hasMore);
            }
        }
        if (response.success) {
            if (result != null) {
                filled = addPulledCards(result.cards, response);
                notifyChanged(); // data changed notification
                applyPullResult(result, filled);
            }
            if (pullCallback != null) {
                if (debug) { Log.d("NetworkDataSource", "onPullFilled fillCount=" + filled + " pullMore=" + pullMore); }
                pullCallback.onPullFilled(filled, pullMore); // pull success notification
            }
        }
    }

    /**
     * Cancels the stored load requester, if any; the field itself is left as is.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    public void cancelPull() {
        if (pullTask != null) {
            pullTask.cancel();
        }
    }

    // for override
    @Override
    public void release() {
    }

    /**
     * Called once per request, so each request gets its own parser; subclasses can override it to
     * supply another CardListParser.
     */
    protected CardListParser createRequest() {
        return new CardListParser();
    }

    /**
     * False before any load result has been stored and after clear.
     */
    public boolean hasLoadMore() {
        return loadParams != null && loadParams.isHasMore();
    }

    public boolean hasItems() {
        return getCount() > 0;
    }

    /**
     * Same check as hasItems: a pull counts as pull more whenever the list has items.
     */
    public boolean canPullMore() {
        return getCount() > 0;
    }

    /**
     * request config for load();
     */
    public void setLoadConfig(RequestConfig config) {
        // Read on every loadData, so a new config applies from the next load.
        this.loadConfig = config;
    }

    /**
     * request config for pull();
     */
    public void setPullConfig(RequestConfig config) {
        this.pullConfig = config;
    }

}
