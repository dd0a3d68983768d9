/*
 * Fetches suggestions for a typed keyword from the server's suggestion endpoint and reports them
 * through a SuggestCallback. fetch() builds a GET URL with the encoded keyword, hands it to a
 * Requester with the SearchResult parser and reports the URL through onRequest. The response then
 * yields up to twenty suggestions or onNoSuggestions, and selections go straight to the callback.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.search.suggest.PredictionItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.suggest.SearchResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class SuggestFetcher {


    private static final String SUGGEST_URL = ServerConfig.defaultApiBaseUrl + "/Video/Sug";

    private Context context;
    private SearchCallbacks.SuggestCallback callback;

    SuggestFetcher(Context context, SearchCallbacks.SuggestCallback callback) {
        this.context = context;
        this.callback = callback;

    }

    public void selectItem(SearchItem result) {
        callback.onItemSelected(result);
    }

    public void fetch(String key) {
        // An empty or null key sends nothing and calls no callback.
        if (!TextUtils.isEmpty(key)) {

            LogUtil.logDebugTagged("search_tag", "prediction key:" + key);
            Requester requester = RequesterFactory.create(null);
            HashMap<String, String> params = new HashMap<String, String>();
            // The keyword is URL-encoded with the platform default charset before appendParams
            // adds it as the query parameter.
            params.put("query", URLEncoder.encode(key));
            String url = UrlUtils.appendParams(SUGGEST_URL, params);

            requester.executeGet(url
                    , LogHeaders.addReferer(null)
                    , SearchResult.parser()
                    , new Requester.Callback() {

                        @Override
                        public void onResult(Response response) {
                            // A failed response, a null result or an empty list all end in
                            // onNoSuggestions.
                            if (response.success) {
                                SearchResult result = (SearchResult) response.data;

                                if (result != null && !result.results.isEmpty()) {
                                    List<PredictionItem> list = result.results;
                                    int size = list.size();
                                    // Caps the list at twenty: 35 results give the first 20, and 7
                                    // give all 7. subList is a view over the parsed list, not a
                                    // copy.
                                    if (size > 20) {
                                        size = 20;
                                    }
                                    callback.onSuggestions(list.subList(0, size));
                                    return;
                                }
                            }
                            callback.onNoSuggestions();
                        }
                    });
            // Called once executeGet returns, whatever the outcome of the request.
            callback.onRequest(url);
        }
    }
}
