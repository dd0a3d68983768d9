/*
 * Keeps the app's own push tags in step with a server-given list. Tags are keyed by the text
 * before their first underscore, so the cache holds at most one tag per key. The set is persisted
 * in PushPrefs as a pipe-joined string. syncTags compares a new list with the cache and registers
 * changed tags with the push service while deleting the ones they replace. resetTags then rewrites
 * the cache and prefs. Tags starting with version_, channel_ or country_ are skipped by every
 * method that takes tags.
 */
package com.obmeria.moviehunter.push.tags;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.obmeria.moviehunter.push.PushPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushTagManager {
	private Context context;
	private HashMap<String, String> tagCache;


	public PushTagManager(Context context) {
		super();
		this.context= context;
		this.tagCache = new HashMap<String, String>();
		// The stored tags fill the cache, so a later sync deletes those it replaces.
		for (String tag : readTags()) {
			tagCache.put(getTagKey(tag), tag);
		}
	}

	
	/**
	 * The empty check matters because splitting an empty string would give one empty tag.
	 */
	private List<String> readTags() {
		String extTags = PushPrefs.getInstance(context).getExtPushTags();
		List<String> tags = new ArrayList<String>();
		if (!TextUtils.isEmpty(extTags)) {
			// The pipe is escaped because split takes a regular expression.
			String[] tagArray = extTags.split("\\|");
			for (String str : tagArray) {
				tags.add(str);
			}
		}
		return tags;
	}
	
	
	private boolean isReservedTag(String tag) {
		return tag.startsWith("version_") || tag.startsWith("channel_") ||tag.startsWith("country_");
	}
	
	private String getTag(String tagKey) {
		return tagCache.get(tagKey);
	}

	/**
	 * E.g. "genre_action" gives key "genre". A tag with no underscore is its own key, and empty or
	 * null input comes back unchanged.
	 */
	private String getTagKey(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			int index = tag.indexOf("_");
			if (index > -1) {
				return tag.substring(0, index);
			}
		} 
		return tag;
	}

	/**
	 * True only when the first underscore ends the string, e.g. "genre_". "genre_action" and
	 * "genre" give false.
	 */
	private boolean isKeyOnlyTag(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			int index = tag.indexOf("_");
			if (index > -1) {
				 return index == tag.length() - 1;
			}
		} 
		return false;
	}

	/**
	 * Merges added tags into the cache and removes the keys of deleted tags. Removal goes by key,
	 * so deleting "genre_x" also drops a cached "genre_y". Deletions run after additions, so a tag
	 * named in both lists ends up removed. The whole cache is rewritten to prefs only if some
	 * valid tag was given.
	 */
	public void updateTags(List<String> addedTags, List<String> deletedTags) {
		boolean updated = false;
		PushPrefs prefs = PushPrefs.getInstance(context);
		if (addedTags != null) {
			StringBuilder sb = new StringBuilder();
			for (String tag : addedTags) {
				if (!TextUtils.isEmpty(tag) && !isReservedTag(tag)) {
					String key = getTagKey(tag);
					tagCache.put(key, tag);
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(tag);
					updated = true;
				}
			}
		}

		if (deletedTags != null) {
			StringBuilder sb = new StringBuilder();
			for (String tag : deletedTags) {
				if (!TextUtils.isEmpty(tag) && !isReservedTag(tag)) {
					String key = getTagKey(tag);
					tagCache.remove(key);
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(tag);
					updated = true;
				}
			}
		}

		if (updated) {

			StringBuilder sb = new StringBuilder();
			// HashMap order is unspecified, so the stored string may list tags in a different
			// order than they were added.
			for (String tag : tagCache.values()) {
				if (!TextUtils.isEmpty(tag) && !isReservedTag(tag)) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(tag);
				}
			}
			String tagsString = sb.toString();
			prefs.setExtPushTags(tagsString);
		}
	}
	
	/**
	 * Compares each valid tag with the cached value for its key, and a key missing from the cache
	 * counts as a change. E.g. with cache {genre: genre_action}: [genre_action] gives false,
	 * [genre_drama] gives true and [mood_calm] gives true.
	 */
	public boolean isTagChanged(List<String> tags) {
		for (String tag : tags) {
			if (TextUtils.isEmpty(tag)|| isReservedTag(tag)) {
				continue;
			}
			String cachedTag = getTag(getTagKey(tag));
			if (cachedTag == null && isKeyOnlyTag(tag)) {
				return false;
			}
			if (!TextUtils.equals(tag, cachedTag)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replaces the cache and stored string with the valid, non-key-only tags of the list. A null
	 * list changes nothing, and an empty list clears both.
	 */
	public void resetTags(List<String> tags) {
		if(tags != null) {
			tagCache.clear();
			PushPrefs prefs = PushPrefs.getInstance(context);
			StringBuilder sb = new StringBuilder();
			for (String tag : tags) {
				if (!TextUtils.isEmpty(tag) && !isReservedTag(tag)&& !isKeyOnlyTag(tag)) {
					String key = getTagKey(tag);
					tagCache.put(key, tag);
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(tag);
				} 
			}
			
			String tagsString = sb.toString();
			prefs.setExtPushTags(tagsString);
		}
	}
	
	/**
	 * For each valid tag whose key maps to a different cached value, the old tag is deleted, and
	 * the new tag is added unless it is key-only. A key-only tag therefore just clears its key.
	 * E.g. cache {genre: genre_action, mood: mood_calm} with list [genre_drama, mood_] deletes
	 * genre_action and mood_calm and adds genre_drama.
	 */
	public void syncTags(List<String> tags) {
		ArrayList<String> addedTags = new ArrayList<String>();
		ArrayList<String> deletedTags = new ArrayList<String>();

		if (tags != null) {
			for (String tag : tags) {
				if (!TextUtils.isEmpty(tag) && !isReservedTag(tag)) {
					String key = getTagKey(tag);
					String cachedTag = getTag(key);

					if (!TextUtils.equals(cachedTag, tag)) {
						if (!TextUtils.isEmpty(cachedTag)) {
							deletedTags.add(cachedTag);
						}
						if (!isKeyOnlyTag(tag)) {
							addedTags.add(tag);
						}
					}

				} 
			}
			if (addedTags.size() > 0) {
				PushManager.setTags(context, addedTags);
				
				StringBuilder tagsToLog = new StringBuilder();
				for (String tag : addedTags) {
					if (tagsToLog.length() > 0) {
						tagsToLog.append("|");
					}
					tagsToLog.append(tag);
				}
			}
			
			if (deletedTags.size() > 0) {
				PushManager.delTags(context, deletedTags);
				
				StringBuilder tagsToLog = new StringBuilder();
				for (String tag : deletedTags) {
					if (tagsToLog.length() > 0) {
						tagsToLog.append("|");
					}
					tagsToLog.append(tag);
				}
			}
			
			// The cache is rebuilt only after both lists were computed from the old state.
			// Resetting earlier would make every tag compare equal and nothing would be sent.
			resetTags(tags);
			
			
		}
	}
	

}
