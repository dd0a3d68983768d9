/*
 * Classifies the active connection into a name (WIFI, LTE, 3G, 2G, UNKNOWN or NONETWORK), a
 * numeric code and a bit flag. getNetworkType queries ConnectivityManager, typeCodeOf turns the
 * name into a code, and typeToFlag turns the code into a bit so isNetworkTypeIn can test it
 * against a combined mask.
 */
package com.taldatec.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    public static int getTypeCode(Context context) {
        return typeCodeOf(getNetworkType(context));
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String op = "NONETWORK";
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                op = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subTypeName = networkInfo.getSubtypeName();
                // TD-SCDMA is named 3G by its subtype name before the numeric subtype table is
                // consulted.
                if ("TD-SCDMA".equals(subTypeName)) {
                    op = "3G";
                } else {
                    op = typeNameOf(networkInfo.getSubtype());
                }
            } else {
                // Connected transports other than wifi and mobile are named UNKNOWN.
                op = "UNKNOWN";
            }
        }
        return op;
    }

    /**
     * Example: on LTE the code is 2 and the flag 2, so flags 3 (wifi or LTE) returns true while
     * flags 12 (3G or 2G) returns false.
     */
    public static boolean isNetworkTypeIn(Context context, int flags) {
        int type = getTypeCode(context);
        int flag = typeToFlag(type);
        return (flag & flags) != 0;
    }

    public static int typeToFlag(int type) {
        // Each code n from 1 to 6 maps to bit 1 << (n - 1); any other code maps to 0 and never
        // matches. typeCodeOf never yields 6, so bit 32 only matches codes supplied by callers.
        switch (type) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 8;
            }
            case 5: {
                return 16;
            }
            case 6: {
                return 32;
            }
        }
        return 0;
    }

    // "NONETWORK", "UNKNOWN" and any other name map to 5.
    public static int typeCodeOf(String strType) {
        int type = 5;
        if (TextUtils.equals(strType, "WIFI")) {
            type = 1;
        } else if (TextUtils.equals(strType, "LTE")) {
            type = 2;
        } else if (TextUtils.equals(strType, "3G")) {
            type = 3;
        } else if (TextUtils.equals(strType, "2G")) {
            type = 4;
        }
        return type;
    }

    /**
     * Maps a TelephonyManager network subtype to a generation name; subtypes outside the listed
     * ones give UNKNOWN, which typeCodeOf then maps to 5.
     */
    public static String typeNameOf(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
        }
        return "UNKNOWN";
    }
}
