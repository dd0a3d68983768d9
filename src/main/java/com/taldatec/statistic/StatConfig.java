/*
 * A plain settings holder for the statistics core. Its fields are package-private and read
 * directly by StatCore. The Builder writes into the one StatConfig it owns, so build returns that
 * same object each time, and setters called later still change it. Unset booleans stay false and
 * unset strings and encryptType stay null, which StatCore treats as off; for example, a null
 * serverUrl makes isUploadEnabled false.
 */
package com.taldatec.statistic;

import android.content.Context;

import com.taldatec.statistic.encrypt.EncryptType;

/**
 * Settings handed to StatCore.init; built with StatConfig.Builder.
 */
public class StatConfig {

	boolean debug;
	boolean encryptEnabled;
	boolean gzipEnabled;
	EncryptType encryptType;
	boolean firstReportEnabled;
	String serverUrl;
	String appName;
	String revision;
	String uid;
	String country;
	String channel;

	public static class Builder {
		private final StatConfig config = new StatConfig();

		public Builder(Context context) {
		}

		public Builder setDebugMode(boolean debug) {
			config.debug = debug;
			return this;
		}

		public Builder setEncryptEnabled(boolean enabled) {
			config.encryptEnabled = enabled;
			return this;
		}

		public Builder setGzipEnabled(boolean enabled) {
			config.gzipEnabled = enabled;
			return this;
		}

		/**
		 * Takes effect only when encryption is enabled; otherwise StatCore reports PLAIN.
		 */
		public Builder setEncryptType(EncryptType type) {
			config.encryptType = type;
			return this;
		}

		/**
		 * Whether the activation report is sent on the first start.
		 */
		public Builder setFirstReportEnabled(boolean enabled) {
			config.firstReportEnabled = enabled;
			return this;
		}

		/**
		 * Leaving this null turns uploads off, since isUploadEnabled checks it.
		 */
		public Builder setServerUrl(String url) {
			config.serverUrl = url;
			return this;
		}

		public Builder setAppName(String appName) {
			config.appName = appName;
			return this;
		}

		public Builder setRevision(String revision) {
			config.revision = revision;
			return this;
		}

		public Builder setUid(String uid) {
			config.uid = uid;
			return this;
		}

		public Builder setCountry(String country) {
			config.country = country;
			return this;
		}

		public Builder setChannel(String channel) {
			config.channel = channel;
			return this;
		}

		public StatConfig build() {
			return config;
		}
	}
}
