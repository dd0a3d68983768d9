/*
 * Static helpers that read device facts from platform services, display metrics and /proc/cpuinfo
 * and return them as strings. They return null or an empty string when a value is not available.
 * Only the CPU description is cached, in CommonPrefs, so later calls skip reading /proc once a
 * value has been stored.
 */
package com.taldatec.common.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.prefs.CommonPrefs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	
	public static String getGlEsVersion(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so OpenGL ES 3.0 comes back as the decimal string "196608".
        return String.valueOf(manager.getDeviceConfigurationInfo().reqGlEsVersion);
	}
	
	public static String getScreenInfo(Context context) {
		String res = "";
		if (context != null) {
			if (context.getResources() != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				if (dm != null) {
					// The format is height*width|dpi, for example "1920*1080|480"; a null anywhere
					// along the chain leaves the empty string.
					res = dm.heightPixels + "*" + dm.widthPixels + "|" + dm.densityDpi;
				}
			}
		}
		return res;
	}
	
	public static String getScreenSize(Context context) {
        // Masking keeps only the size bits of screenLayout; an undefined or unrecognised size maps
        // to "other".
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String size;
        switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            size = "small";
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            size = "normal";
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            size = "large";
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            size = "xlarge";
            break;
        default:
            size = "other";
            break;
        }
        LogUtil.logDebug("screen_log:" + size);
        return size;
    }
	
	public static String getCpuInfo(Context context) {
		String res = "";
		CommonPrefs prefs = CommonPrefs.getInstance(context);
		if (!TextUtils.isEmpty(prefs.getLogCpuInfo())) {
			res = prefs.getLogCpuInfo();
		} else { 
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader("/proc/cpuinfo");
				bufferedReader = new BufferedReader(fileReader);
				// cache the value of the first "name : value" line
				String line = bufferedReader.readLine();
				// Splits at the first colon followed by whitespace, and the limit of 2 keeps any
				// later colons in the value: "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A
				// line without that separator caches nothing, so the file is read again on the
				// next call.
				String[] split = line.split(":\\s+", 2);
				if (split.length >= 2) {
					prefs.setLogCpuInfo(split[1]);
					res = split[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res;
    }
	
	public static String getWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String mac = null;
		if(wifi != null)
		{
		    WifiInfo info = wifi.getConnectionInfo(); 
		    if(info != null)
		    {
		        mac = info.getMacAddress(); 
		    }
		}
		// Null when there is no WifiManager or no connection info.
		return mac;
	}
	
	public static String getAndroidId(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) { 
			LogUtil.logDebug("get android id failed, Exception : " + e);
		}
		// Null if the settings lookup throws.
		return androidId;
	}
	
	public static String getSimOperator(Context context) {
        String simOperator = null;
            try {
                simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getSimOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Null if the lookup throws, which includes the case where no telephony service is
        // returned.
        return simOperator;
    }
	
}
