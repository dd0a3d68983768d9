package com.obmeria.moviehunter.app;

import android.content.Context;
import android.text.TextUtils;

import com.obmeria.moviehunter.common.config.ServerConfig;

/**
 * currentVariant is never changed in this class, so getVariantName returns variantNames[0].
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

	public static void initDomain(Context context, String defaultDomain) {
	}

	public static void initVariant(Context context, int variant) {
	}

	/**
	 * currentVariant must stay within 0 to 5 or this indexing throws.
	 */
	public static String getVariantName() {
		return variantNames[currentVariant];
	}
}
