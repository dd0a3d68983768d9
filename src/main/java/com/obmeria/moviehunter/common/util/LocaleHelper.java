/*
 * Works out which country code and language tag the app uses, and applies that language to the
 * app's resources. A choice stored in PushPrefs takes priority. Otherwise the country comes from
 * the mobile network or the configuration locale, and the tag is chosen from the tags listed for
 * that country by matching the locale's language. Results are cached in static fields, where an
 * empty string means not yet loaded, so getCountry and getLanguageTag load both values on first
 * use.
 */
package com.obmeria.moviehunter.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obmeria.moviehunter.common.format.LocaleFormatter;
import com.obmeria.moviehunter.push.PushPrefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Resolves the country code and the language tag the app uses; each country code
 * maps to one or more language tags.
 */
public class LocaleHelper {

    /**
     * Empty until loadLocale runs; if loading still yields an empty value, each later getter call
     * loads again.
     */
    private static String country = "";
    private static String languageTag = "";
    private static Locale currentLocale = null;
    private static HashMap<String, String> languageCodes = new HashMap<>();
    /**
     * Maps a country code to its language tags; when the locale's language matches none of several
     * tags, the first tag is used.
     */
    private static HashMap<String, String[]> localesByCode = new HashMap<>();
    private static HashSet<String> arabicCountries = new HashSet<>();
    /**
     * Country codes that fall back to the tag ar when localesByCode has no entry for them; the set
     * also holds the arut code.
     */
    private static HashSet<String> arabicRegions;

    static {
        languageCodes.put("en_US", "en");
        languageCodes.put("in_ID", "id");
        languageCodes.put("pt_BR", "br");
        languageCodes.put("hi_IN", "in");
        languageCodes.put("en_IN", "in");
        languageCodes.put("ta_IN", "in");
        languageCodes.put("ur_IN", "in");
        languageCodes.put("bn_IN", "in");

        languageCodes.put("mr_IN", "in");
        languageCodes.put("th_TH", "th");
        languageCodes.put("ar_EG", "eg");
        languageCodes.put("ar_IQ", "iq");
        languageCodes.put("ar_SA", "sa");
        languageCodes.put("ar", "arut");
        languageCodes.put("fa_IR", "ir");
        localesByCode.put("en", new String[]{"en_US"});
        localesByCode.put("id", new String[]{"in_ID"});
        localesByCode.put("br", new String[]{"pt_BR"});
        localesByCode.put("in", new String[]{"en_IN", "hi_IN", "ur_IN", "mr_IN", "bn_IN", "ta_IN"});
        localesByCode.put("th", new String[]{"th_TH"});
        localesByCode.put("eg", new String[]{"ar_EG"});
        localesByCode.put("iq", new String[]{"ar_IQ"});
        localesByCode.put("sa", new String[]{"ar_SA"});
        localesByCode.put("arut", new String[]{"ar"});
        localesByCode.put("ir", new String[]{"fa_IR"});
        arabicCountries.add("eg");
        arabicCountries.add("iq");
        arabicCountries.add("sa");
        arabicRegions = new HashSet<>();
        arabicRegions.add("ae");
        arabicRegions.add("bh");
        arabicRegions.add("dj");
        arabicRegions.add("dz");
        arabicRegions.add("eh");
        arabicRegions.add("er");
        arabicRegions.add("il");
        arabicRegions.add("jo");
        arabicRegions.add("km");
        arabicRegions.add("kw");
        arabicRegions.add("lb");
        arabicRegions.add("ly");
        arabicRegions.add("ma");
        arabicRegions.add("mr");
        arabicRegions.add("om");
        arabicRegions.add("ps");
        arabicRegions.add("qa");
        arabicRegions.add("sd");
        arabicRegions.add("so");
        arabicRegions.add("sy");
        arabicRegions.add("td");
        arabicRegions.add("tn");
        arabicRegions.add("ye");
        arabicRegions.add("arut");
    }

    public static String getCountry(Context context) {
        if (TextUtils.isEmpty(country)) {
            loadLocale(context);
        }
        return country;
    }

    /**
     * Returns the locale read by loadLocale, or the JVM default if nothing has loaded yet; this
     * method never triggers a load itself.
     */
    public static Locale getLocale() {
        if (currentLocale == null) {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }

    private static void applyLocale(Context context, String language) {
        if (context != null && language != null) {
            // A tag such as hi_IN gives language hi and country IN; a bare tag such as ar gives an
            // empty country.
            String[] parts = language.split("_");
            if (parts.length > 0) {
                String lang = parts[0];
                String cc = "";
                if (parts.length > 1) {
                    cc = parts[1];
                }

                if (!TextUtils.isEmpty(lang)) {
                    Resources res = context.getResources();
                    if (res != null) {
                        Configuration conf = res.getConfiguration();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Locale locale = new Locale(lang, cc);
                        // Resources are updated only when the locale changes. The JVM default is
                        // set too, so later Locale.getDefault calls see the same language.
                        if (!conf.locale.equals(locale)) {
                            Locale.setDefault(locale);
                            conf.locale = locale;
                            res.updateConfiguration(conf, dm);
                        }
                    }
                }
            }
        }
    }

    private static void detectCountry(Context context, Locale locale) {
        TelephonyManager telman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Lower-casing with Locale.US keeps the result independent of the device language's case
        // rules; an empty network value falls back to the locale's country.
        country = telman.getNetworkCountryIso().toLowerCase(Locale.US);
        if (TextUtils.isEmpty(country)) {
            country = locale.getCountry().toLowerCase(Locale.US);
        }
    }

    private static void detectLanguageTag(String cc, Locale locale) {
        String[] langs = localesByCode.get(cc);
        if (langs != null) {
            // With several tags, the locale's language picks one. For code in with language hi the
            // result is hi_IN, while for language fr nothing matches, so the first tag, en_IN, is
            // used. The isEmpty check below relies on loadLocale calling this only while
            // languageTag is empty.
            if (langs.length != 1) {
                String language = locale.getLanguage().toLowerCase(Locale.US);
                String[] candidates = langs;
                int count = langs.length;

                for (int i = 0; i < count; ++i) {
                    String lang = candidates[i];
                    String[] parts = lang.split("_");
                    if (parts.length > 0 && TextUtils.equals(parts[0], language)) {
                        languageTag = lang;
                        break;
                    }
                }

                if (TextUtils.isEmpty(languageTag)) {
                    languageTag = langs[0];
                }
            } else {
                languageTag = langs[0];
            }
        }

        // Codes missing from localesByCode end here: an Arabic region such as ae gives ar, and any
        // other code, including an empty one, gives en_US.
        if (TextUtils.isEmpty(languageTag)) {
            if (isArabicRegion(cc)) {
                languageTag = "ar";
            } else {
                languageTag = "en_US";
            }
        }
    }

    public static boolean isArabicRegion(String cc) {
        return !TextUtils.isEmpty(cc) && arabicRegions.contains(cc);
    }

    public static String getLanguageTag(Context context) {
        if (TextUtils.isEmpty(languageTag)) {
            loadLocale(context);
        }
        return languageTag;
    }

    public static void initLocale(Context context) {
        String lang = getLanguageTag(context);
        if (!TextUtils.isEmpty(lang)) {
            applyLocale(context, lang);
        }
        // Must come after applyLocale, which may have just changed the default locale.
        LocaleFormatter.setLocale(Locale.getDefault());
    }

    private static void loadLocale(Context context) {
        // Needs a non-null context, and overwrites any locale cached earlier by getLocale.
        currentLocale = context.getResources().getConfiguration().locale;
        PushPrefs pushPrefs = PushPrefs.getInstance(context);
        country = pushPrefs.getSelectedCountryIos();
        // Stored selections win, and detection runs only for a value that is empty, so a stored
        // country can still get a detected tag.
        if (TextUtils.isEmpty(country)) {
            detectCountry(context, currentLocale);
        }

        languageTag = pushPrefs.getSelectedCountryLanguage();
        if (TextUtils.isEmpty(languageTag)) {
            detectLanguageTag(country, currentLocale);
        }

    }
}
