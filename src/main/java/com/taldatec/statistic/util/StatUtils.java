/*
 * Small helpers over the package manager and the connectivity service: file naming, the app's
 * version, the hash of its signing certificate, and the network state. A package lookup that fails
 * turns into null, which in turn gives a null version name, a zero version code or a null
 * signature.
 */
package com.taldatec.statistic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldatec.common.crypto.HashUtils;
import com.taldatec.common.network.NetworkUtils;

public class StatUtils {

	public static String buildFileName(String name) {
		// "stat_report" becomes "stat_report.dat".
		return name + ".dat";
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, 0);
		return info == null ? null : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context, 0);
		return info == null ? 0 : info.versionCode;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, or when the active one is not yet connected.
		return info != null && info.isConnected();
	}

	public static String getNetworkType(Context context) {
		return NetworkUtils.getNetworkType(context);
	}

	/**
	 * MD5 (hex) of the app's first signing certificate, null when there is none. The package info
	 * is looked up when null.
	 */
	public static String getSignature(Context context, PackageInfo info) {
		// Only an info looked up here is sure to carry signatures; one passed in that was fetched
		// without GET_SIGNATURES has none and gives null.
		if (info == null) {
			info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
		}
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return null;
		}
		return HashUtils.hash(info.signatures[0].toByteArray());
	}

	private static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
