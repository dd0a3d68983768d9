/*
 * Holds app-wide configuration in one static instance that starts with built-in defaults.
 * fetchConfig requests the config from the server, with caching on. The parser builds a fresh
 * AppConfig and lets each section fill itself from its own key in the JSON. On success, the whole
 * instance is swapped in one step, so a reader sees either the old sections or the new ones, never
 * a mix. A failed or empty response keeps the previous instance.
 */
package com.obmeria.moviehunter.config;

import com.taldatec.common.json.DataObject;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;

public class AppConfig {

    // 当配置加载为空时需要使用此默认配置，程序逻辑需要一份默认配置。
    private static volatile AppConfig instance = new AppConfig();


    private final PlayerConfigSection playerConfig = new PlayerConfigSection();

    /**
     * applySections visits only the sections listed here, so a new section must be added to this
     * array. playerConfig is declared above it, so it is not null when the array is built.
     */
    private final AppConfigSection[] sections = new AppConfigSection[]{
            playerConfig
    };


    /**
     * The constructor calls resetDefaults before the subclass's field initializers run. A subclass
     * field given an initializer would therefore overwrite its default; PlayerConfigSection avoids
     * this by leaving player without one.
     */
    private abstract static class AppConfigSection {
        public AppConfigSection() {
            resetDefaults();
        }

        // default data.
        protected abstract void resetDefaults();

        protected abstract void parse(DataObject obj);

        protected abstract String getSectionKey();
    }


    public static class PlayerConfigSection extends AppConfigSection {
        private int player;

        @Override
        protected void resetDefaults() {
            player = -1;
        }

        @Override
        protected void parse(DataObject obj) {
            // A missing "player" key keeps the current value. On a fresh section, that is the
            // default -1.
            player = obj.getIntOr("player", player);

            LogUtil.logDebugTagged("CommonConfig", "parse player=" + player);
        }

        @Override
        protected String getSectionKey() {
            return "youtube";
        }

        public int getPlayer() {
            return player;
        }
    }


    /**
     * Reads the current instance on every call. A caller that keeps the returned section will not
     * see a later fetch.
     */
    public static PlayerConfigSection getPlayerConfig() { return instance.playerConfig; }


    private AppConfig() {
    }


    /**
     * A missing section object leaves that section at its defaults. An exception in one section is
     * printed, and the other sections are still applied.
     */
    private void applySections(DataObject data) {
        for (AppConfigSection handler : sections) {
            try {
                DataObject sub = data.getObject(handler.getSectionKey());
                if (sub != null) {
                    handler.parse(sub);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void fetchConfig() {
        Requester rr = RequesterFactory.create(null);
        Requester.RequestOptions options = new Requester.RequestOptions();
        options.cacheEnabled = true;
        options.saveCache = true;
        rr.setOptions(options);
        rr.setRetryCount(1);
        rr.setCallbackThread(Requester.ThreadMode.IMMEDIATE);

        String url = "http://api.appserver.example/Video/Config";
        rr.executeGet(url, null, createParser(), new Requester.Callback() {

            @Override
            public void onResult(Response response) {
                LogUtil.logDebugTagged("CommonConfig",
                        "onResponse success=" + response.success + " isCache=" + response.fromCache);

                // The response may come from the cache. Either way, a successful response replaces
                // the instance.
                if (response.success && response.data != null) {
                    AppConfig.instance = (AppConfig) response.data;
                }
            }
        });
    }


    private static ObjectDataParser<AppConfig> createParser() {
        return new ObjectDataParser<>(new ResponseParser<DataObject, AppConfig>() {

            @Override
            public AppConfig parse(DataObject data, Response response) {
                AppConfig ac = new AppConfig();
                ac.applySections(data);
                return ac;
            }
        });
    }


}
