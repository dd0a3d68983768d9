/*
 * A static facade over the statistics subsystem. init keeps the application context and config,
 * starts the event store and the report scheduler, and registers for connectivity changes. Event
 * calls under every name lead into four EventManager record methods, chosen by argument type:
 * none, String, int or JSONObject. report and flush pass the work to the scheduler and the event
 * manager. The settings getters read the stored config, and several of them use it without a null
 * check, so they must not run before init.
 */
package com.taldatec.statistic;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taldatec.statistic.encrypt.EncryptType;
import com.taldatec.statistic.event.EventManager;
import com.taldatec.statistic.receive.StatReceiver;
import com.taldatec.statistic.report.AliveReport;
import com.taldatec.statistic.report.ReportScheduler;
import com.taldatec.statistic.util.StatUtils;

import org.json.JSONObject;

/**
 * The statistics facade: init, events under every name the app logs them by, the reports, and the
 * settings the internals read.
 */
public class StatCore {

	/**
	 * onStatStart when a report round starts, onReport once its reports reached the server.
	 */
	public interface Listener {
		void onStatStart();

		void onReport(long currentTime);
	}

	/**
	 * The only instance; just addListener and removeListener need it, and everything else is
	 * static.
	 */
	private static final StatCore instance = new StatCore();
	/**
	 * The application context, set by init and null until then.
	 */
	private static Context context;
	private static StatConfig config;

	public static StatCore getInstance() {
		return instance;
	}

	public static void init(Context c, StatConfig statConfig) {
		context = c.getApplicationContext();
		config = statConfig;
		EventManager.getInstance().init(context);
		ReportScheduler.getInstance().init(context);
		// Retries on reconnection: registered here, as a manifest receiver gets no connectivity
		// changes from API 24.
		context.registerReceiver(new StatReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void registerReporter(Class<? extends AliveReport> reporter) {
		ReportScheduler.getInstance().registerReporter(reporter);
	}

	public void addListener(Listener listener) {
		ReportScheduler.getInstance().addListener(listener);
	}

	public void removeListener(Listener listener) {
		ReportScheduler.getInstance().removeListener(listener);
	}

	/**
	 * Activation, update, active and alive reports for this start.
	 */
	public static void report() {
		ReportScheduler.getInstance().report();
	}

	/**
	 * Sends the recorded events.
	 */
	public static void flush() {
		EventManager.getInstance().checkAndUpload();
	}

	public static String getSignMd5() {
		// Needs init first, because it reads the static context.
		return StatUtils.getSignature(context, null);
	}

	// A count per key.
	public static void onEvent(String key) {
		EventManager.getInstance().recordCount(key);
	}

	// The labels of a key, as a list.
	public static void onEvent(String key, String label) {
		EventManager.getInstance().recordStringList(key, label);
	}

	public static void onEvent(String key, int value) {
		EventManager.getInstance().recordInt(key, value);
	}

	public static void onEvent(String key, JSONObject value) {
		EventManager.getInstance().recordJson(key, value);
	}

	// The other names callers log events by.
	public static void logEvent(String key) {
		onEvent(key);
	}

	public static void logEvent(String key, String label) {
		onEvent(key, label);
	}

	public static void logEvent(String key, int value) {
		onEvent(key, value);
	}

	public static void recordEvent(String key) {
		onEvent(key);
	}

	public static void trackEvent(String key) {
		onEvent(key);
	}

	public static void onEventValue(String key, String label) {
		onEvent(key, label);
	}

	public static void onEventWithLabel(String key, String label) {
		onEvent(key, label);
	}

	public static void logEventWithLabel(String key, String label) {
		onEvent(key, label);
	}

	/**
	 * Despite its name, this records the string in the key's label list, exactly like onEvent(key,
	 * label).
	 */
	public static void logEventWithValue(String key, String label) {
		onEvent(key, label);
	}

	public static void logEventDetail(String key, String label) {
		onEvent(key, label);
	}

	public static void logLabeledEvent(String key, String label) {
		onEvent(key, label);
	}

	public static void recordEventValue(String key, String label) {
		onEvent(key, label);
	}

	/**
	 * It shares a name with report(), but it only records a labeled event and starts no report
	 * round.
	 */
	public static void report(String key, String label) {
		onEvent(key, label);
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isDebug() {
		// Null-safe, so it answers false before init.
		return config != null && config.debug;
	}

	/**
	 * True once init has run with a non-null config.
	 */
	public static boolean isStatEnabled() {
		return config != null;
	}

	public static boolean isUploadEnabled() {
		return config != null && config.serverUrl != null;
	}

	/**
	 * Requires init: config is read without a null check, as it is in the getters below.
	 */
	public static boolean isGzipEnabled() {
		return config.gzipEnabled;
	}

	public static boolean isFirstReportEnabled() {
		return config.firstReportEnabled;
	}

	public static EncryptType getEncryptType() {
		// With encryption off this is always PLAIN, whatever setEncryptType was given; with it on
		// and no type set, it returns null.
		return config.encryptEnabled ? config.encryptType : EncryptType.PLAIN;
	}

	/**
	 * The encrypt type as the upload URL's "enc" value.
	 */
	public static int getEncType() {
		EncryptType type = getEncryptType();
		// A null type maps to PLAIN's ordinal. The value follows enum order, so reordering
		// EncryptType's constants changes what this returns.
		return type == null ? EncryptType.PLAIN.ordinal() : type.ordinal();
	}

	public static String getServerUrl() {
		return config.serverUrl;
	}

	public static String getUuid() {
		return config.uid;
	}

	public static String getChannel() {
		return config.channel;
	}

	public static String getAppBuild() {
		return config.revision;
	}

	public static String getCountryIso() {
		return config.country;
	}
}
