/*
 * Keeps subscribed tags as a map from tag id to tag name, seeded once from the private
 * "tag_subs_cache" prefs file when the shared instance is first built. put() changes only the
 * in-memory map, and save() rewrites the whole prefs file from that map, so changes are lost
 * unless save() follows. clear() empties both the map and the prefs store, and getAll() reports
 * the keys of the in-memory map.
 */
package com.obmeria.moviehunter.ui.tagsubscribe;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.prefs.PrefsBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TagCache {
    /**
     * One cached tag; key is the map key and value is the stored text.
     */
    public class Entry {
        public String key;
        public String value;
    }

    /**
     * Keyed by the same string as Entry.key, so a repeated key replaces the old entry.
     */
    private HashMap<String, Entry> entries = new HashMap<>();
    private TagCachePrefs prefs;

    private static volatile TagCache instance;

    public static TagCache getInstance() {
        if (instance == null) {
            synchronized (TagCache.class) {
                instance = new TagCache();
            }
        }

        return instance;
    }

    private TagCache() {
        // prefs must exist before loadFromPrefs reads from it.
        prefs = new TagCachePrefs();
        loadFromPrefs();
    }

    /**
     * Every stored value is cast to String, so the prefs file must hold only strings. save() only
     * ever writes strings.
     */
    private void loadFromPrefs() {
        long startTime = System.currentTimeMillis();
        Map<String, ?> all = prefs.getAll();
        Set<?> entrySet = all.entrySet();

        for (Object entry : entrySet) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, ?> en = (Map.Entry<String, ?>) entry;
            Entry ent = new Entry();
            ent.key = en.getKey();
            ent.value = (String) en.getValue();

            entries.put(ent.key, ent);
        }
    }

    /**
     * Stores value under key, replacing any earlier value, and only in memory.
     */
    public void put(String key, String value) {
        Entry newEnt = new Entry();
        newEnt.key = key;
        newEnt.value = value;
        entries.put(key, newEnt);
    }

    public void save() {
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first makes the file match memory exactly, so keys dropped from memory since
        // the last save also vanish from the file.
        editor.clear();
        for (Entry ent : entries.values()) {
            editor.putString(ent.key, ent.value);
        }
        TagCachePrefs.applyEditor(editor);
    }

    public String getAll() {
        // keys joined by ';'
        StringBuilder builder = new StringBuilder();
        // With no entries the result is the empty string.
        if (entries.isEmpty()) {
            return "";
        }
        for (String entryKey : entries.keySet()) {
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(entryKey);
        }

        return builder.toString();
    }

    public void clear() {
        entries.clear();
        prefs.clear();
    }

    private static class TagCachePrefs extends PrefsBase {
        protected TagCachePrefs() {
            super(AppContext.get(), "tag_subs_cache", Context.MODE_PRIVATE);
        }
    }
}
