/*
 * Starts the app's shared libraries when the process is created. onCreate stores the instance and
 * runs initLibraries only in the process whose name equals the package name, or when the name
 * cannot be found. initLibraries sets up the common and network libraries and registers the card
 * types. It then calls the locale, image, statistics, service, crash-reporting and clipboard steps
 * in a fixed order, and finally fetches the remote configs and tags. Statistics and crash
 * reporting both tag their data with the same uid, channel, revision and country.
 */
package com.obmeria.moviehunter.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.crabsdk.CrabSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.taldatec.card.CardRegistrar;
import com.taldatec.common.CommonLib;
import com.taldatec.common.util.ChannelUtils;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.network.NetworkManager;
import com.taldatec.network.http.NetworkListener;
import com.taldatec.network.http.RequestBuilder;
import com.taldatec.statistic.StatConfig;
import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.encrypt.EncryptType;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.util.LocaleHelper;
import com.obmeria.moviehunter.config.AppConfig;
import com.obmeria.moviehunter.config.TimelineConfig;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.service.MainService;
import com.obmeria.moviehunter.stat.PlayStatReporter;
import com.obmeria.moviehunter.stat.StatSdkHelper;
import com.obmeria.moviehunter.ui.tagsubscribe.TagLoader;
import com.obmeria.network.ClientHolder;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class HunterApplication extends Application {
    /**
     * Set first thing in onCreate, in every process of the app, including those that skip
     * initLibraries.
     */
    private static Application instance;

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getProcessName(Context context) {
        // Looks for the running process whose pid matches this one, and returns null if the
        // process list is null or no entry matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * CommonLib and NetworkManager are set up first; the listener then adds the device log headers
     * and the log parameters to every outgoing request.
     */
    private void initLibraries() {
        CommonLib.setDebugEnabled(false);
        CommonLib.init(this);

        // Network
        NetworkManager.init(this);
        NetworkManager.setDebugEnabled(true);
        NetworkManager.addListener(new NetworkListener() {

            @Override
            public void onPrepareRequest(RequestBuilder builder) {
                LogHeaders.applyLogHeaders(getApplicationContext(), builder);
                LogHeaders.addLogParams(getApplicationContext(), builder);
            }

        });
        // Card
        CardRegistrar.registerCardClass(CardTypes.class);
        // initLocale runs before initStatistics and initCrashReporting, which both read the
        // country from LocaleHelper.
        initLocale();
        initImageLoader();
        initStatistics();
        startMainService();
        initCrashReporting();
        applyClipboardWorkaround();
        // The remote configs and the onboarding tags are fetched at every start.
        TimelineConfig.fetch();
        AppConfig.fetchConfig();
        TagLoader.getInstance().fetchTags();
    }

    private void initCrashReporting() {
        Context context = getApplicationContext();
        // The same uid from NetworkUtils serves as both the crash user id and the user name.
        CrabSDK.setUid(NetworkUtils.getUid(context));
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
        CrabSDK.setUserName(NetworkUtils.getUid(context));
        CrabSDK.setChannel(ChannelUtils.getChannel(context));
        CrabSDK.setUsersCustomKV("revision", CommonUtils.getRevision(context));
        CrabSDK.setUsersCustomKV("country", LocaleHelper.getCountry(context));
        CrabSDK.setUsersCustomKV("language", LocaleHelper.getLanguageTag(context));
        // Concatenating with an empty string turns a null locale into the text "null" instead of
        // passing null.
        CrabSDK.setUsersCustomKV("locale", LocaleHelper.getLocale() + "");
    }

    private void initLocale() {
        Context context = getApplicationContext();
        LocaleHelper.initLocale(context);
    }

    private void initImageLoader() {
        // Fresco downloads images through the OkHttp client from ClientHolder, and downsampling
        // lets it decode images at a reduced size.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, ClientHolder.getClient())
                .setDownsampleEnabled(true).build();
        Fresco.initialize(this, config);
    }

    private void startMainService() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainService.class);
        startService(intent);
    }

    private void initStatistics() {
        Context context = getApplicationContext();
        StatConfig.Builder builder = new StatConfig.Builder(context);
        // Reports are AES-encrypted and gzipped, and carry the app name, revision, uid, country
        // and channel.
        builder.setDebugMode(false)
                .setEncryptEnabled(true)
                .setGzipEnabled(true)
                .setEncryptType(EncryptType.AES)
                .setFirstReportEnabled(true)
                .setServerUrl("http://sync.example/cgi-bin-py/stat.cgi").setAppName(context.getString(R.string.app_name))
                .setRevision(CommonUtils.getRevision(context))
                .setUid(NetworkUtils.getUid(context))
                .setCountry(LocaleHelper.getCountry(context))
                .setChannel(ChannelUtils.getChannel(context));
        StatCore.init(context, builder.build());
        // The play reporter is registered only after StatCore.init has taken the built
        // configuration.
        StatCore.registerReporter(PlayStatReporter.class);
        StatSdkHelper.initStatSdk();
    }

    private void applyClipboardWorkaround() {
        // Runs only when Build.MANUFACTURER matches, ignoring case. The reflective call invokes a
        // static getInstance(Context) on a hidden class, passing this Application. Any exception,
        // such as ClassNotFoundException, is printed so that startup continues.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class classClipboardUIManager = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method mInstance = classClipboardUIManager.getDeclaredMethod("getInstance", Context.class);
                mInstance.setAccessible(true);
                mInstance.invoke(null, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        Context context = getApplicationContext();
        String processName = getProcessName(context);
        // A null name counts as the main process, so the libraries still start when the lookup
        // fails; any other named process skips initialisation.
        if (processName == null || processName.equals(getPackageName())) {
            initLibraries();
        }
    }

    /**
     * This override and the next two only delegate to the superclass.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
