/*
 * Holds the timeline settings, a fingerprint and a pull interval, in one static instance that
 * starts with defaults. fetch builds the "/Video/Info" URL from the default API base URL and
 * requests it with caching on. The parser builds a fresh TimelineConfig, and each section reads
 * its own key from the response. On success, the whole instance is replaced in one step, so
 * readers never see a half-applied config. A failure or null data keeps the previous instance.
 * getFingerprint prefers a fingerprint set in DebugPrefs over the server's value.
 */
package com.obmeria.moviehunter.config;

import android.text.TextUtils;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;
import com.obmeria.moviehunter.app.DebugPrefs;
import com.obmeria.moviehunter.common.config.ServerConfig;

public class TimelineConfig {

    // 当配置加载为空时需要使用此默认配置，程序逻辑需要一份默认配置。
    private static volatile TimelineConfig instance = new TimelineConfig();


    private final FingerprintSection fingerprintSection = new FingerprintSection();

    /**
     * applySections reads only the sections listed here. fingerprintSection is declared first, so
     * it is not null in this array.
     */
    private final TimelineConfigSection[] sections = { fingerprintSection };


    /**
     * resetDefaults runs inside this constructor, before the subclass's field initializers. Fields
     * that take defaults must not have initializers of their own, or those would overwrite the
     * defaults.
     */
    private abstract static class TimelineConfigSection {
        public TimelineConfigSection() {
            resetDefaults();
        }

        // default data.
        protected abstract void resetDefaults();

        protected abstract void parse(DataObject obj);

        protected abstract String getSectionKey();
    }


    public static class FingerprintSection extends TimelineConfigSection {
        private String fingerprint;
        private long pullInterval;

        @Override
        protected void resetDefaults() {
            fingerprint = "";
            // 15 * 60 * 1000 = 900000 ms, which is 15 minutes. The L suffix makes the product a
            // long.
            pullInterval = 15 * 60 * 1000L;
            notifyChanged();
        }

        @Override
        protected void parse(DataObject obj) {
            // Each key falls back to the current value. A section holding only "pt": 60000 sets
            // the interval to one minute and keeps the fingerprint "".
            fingerprint = obj.getStringOr("fp", fingerprint);
            pullInterval = obj.getLongOr("pt", pullInterval);

            LogUtil.logDebugTagged("CommonKey",
                    "parse fingerprint=" + fingerprint + " pullInterval=" + pullInterval);
            notifyChanged();
        }

        @Override
        protected String getSectionKey() {
            return "timeline";
        }

        public void notifyChanged() {
        }

        public String getFingerprint() {
            // A fingerprint set on the debug screen stands in for the server's.
            String debugFingerprint = DebugPrefs.getInstance(AppContext.get()).getTimelineFingerprint();
            // TextUtils.isEmpty treats null and "" the same, so either falls back to the server
            // value. The debug value is read on every call rather than cached.
            return TextUtils.isEmpty(debugFingerprint) ? fingerprint : debugFingerprint;
        }

        public long getPullInterval() {
            return pullInterval;
        }
    }

    /**
     * Reads the current instance on every call, so a section kept by a caller will not reflect a
     * later fetch.
     */
    public static FingerprintSection getFingerprintSection() {
        return instance.fingerprintSection;
    }


    private TimelineConfig() {
    }


    public static void fetch() {
        Requester rr = RequesterFactory.create(null);
        Requester.RequestOptions options = new Requester.RequestOptions();
        options.cacheEnabled = true;
        options.saveCache = true;
        rr.setOptions(options);
        rr.setRetryCount(1);
        rr.setCallbackThread(Requester.ThreadMode.IMMEDIATE);

        String url = UrlUtils.buildUrlWithParams(
                ServerConfig.defaultApiBaseUrl, "/Video/Info", new String[0]);
        rr.executeGet(url, null, createParser(), new Requester.Callback() {

            @Override
            public void onResult(Response response) {
                LogUtil.logDebugTagged("CommonKey",
                        "onResponse success=" + response.success + " isCache=" + response.fromCache);

                if (response.success && response.data != null) {
                    TimelineConfig.instance = (TimelineConfig) response.data;
                }
            }
        });
    }


    /**
     * A missing "timeline" object keeps the defaults. An exception in one section is printed, and
     * the other sections are still applied.
     */
    private void applySections(DataObject data) {
        for (TimelineConfigSection handler : sections) {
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


    private static ObjectDataParser<TimelineConfig> createParser() {
        return new ObjectDataParser<>(new ResponseParser<DataObject, TimelineConfig>() {

            @Override
            public TimelineConfig parse(DataObject data, Response response) {
                TimelineConfig ac = new TimelineConfig();
                ac.applySections(data);
                return ac;
            }
        });
    }

}
