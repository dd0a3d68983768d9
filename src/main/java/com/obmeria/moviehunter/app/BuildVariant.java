package com.obmeria.moviehunter.app;

import android.content.Context;
import android.text.TextUtils;

import com.obmeria.moviehunter.common.config.ServerConfig;

/**
 * The server environment chosen on the debug screen: the variant and, for "Custom", the domain are
 * kept in AppPrefs, and ServerConfig's API base points at the domain.
 */
public class BuildVariant {
	private static int currentVariant = 0;

	public static final String[] variantNames = { "Release", // 0
			"Debug", // 1
			"Mini-Flow", // 2
			"Indonisia", // 3
			"Custom", // 4
			"Pre-Release" // 5
	};


	public static int getCurrentVariant() {
		return currentVariant;
	}

	/**
	 * A stored custom domain takes priority over ServerConfig.apiBaseUrl.
	 */
	public static String getServerDomain(Context context) {
		AppPrefs appPrefs = AppPrefs.getInstance(context);
		String mDomain = appPrefs.getCustomDomainName();
		if (TextUtils.isEmpty(mDomain)) {
			// no custom domain set, fall back to the default one
			mDomain = ServerConfig.apiBaseUrl;
		}
		return mDomain;
	}

	/** Switches to the "Custom" variant with the given domain (a base URL such as http://host). */
	public static void initDomain(Context context, String defaultDomain) {
		AppPrefs.getInstance(context).putString("custom_domain_name", defaultDomain);
		initVariant(context, 4);
	}

	/** Keeps the variant; any but "Custom" drops the custom domain. */
	public static void initVariant(Context context, int variant) {
		AppPrefs appPrefs = AppPrefs.getInstance(context);
		if (variant != 4) {
			appPrefs.putString("custom_domain_name", null);
		}
		appPrefs.putInt("build_variant", variant);
		currentVariant = variant;
		ServerConfig.defaultApiBaseUrl = getServerDomain(context);
	}

	/**
	 * currentVariant must stay within 0 to 5 or this indexing throws.
	 */
	public static String getVariantName() {
		return variantNames[currentVariant];
	}
}
