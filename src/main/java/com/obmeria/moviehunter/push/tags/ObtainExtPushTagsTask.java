/*
 * Sends a GET whose _branch parameter is the locale's country. It reads a reply shaped as errno
 * plus data.tagList into a list of strings that callers fetch after the task has run.
 */
package com.obmeria.moviehunter.push.tags;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.task.HttpRequestTask;
import com.obmeria.moviehunter.common.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches this country's tag list. After parseResult succeeds, getTagList returns the
 * parsed tags.
 */
public class ObtainExtPushTagsTask extends HttpRequestTask {
	/**
	 * The same list object is reused and handed to callers, and parseResult clears it first, so it
	 * never mixes tags from two replies.
	 */
	private List<String> tagList = new ArrayList<String>();

	public ObtainExtPushTagsTask(Context context) {
		super(context);
	}

	@Override
	protected void buildRequest() {
		setMethod(HttpRequest.Method.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");
		
		StringBuilder sb = new StringBuilder("http://push.international.baidu.com/push/getUserTag?_branch="+LocaleHelper.getCountry(getContext()));

		setUrl(sb.toString());
	}

	public List<String> getTagList() {
		return tagList;
	}
	

	@Override
	public boolean parseResult(String result, boolean fromCache) {
		LogUtil.logDebugTagged("ObtainExtPushTagsTask", "parseResult fromCache:"+fromCache+" result:"+result);
		
		boolean success = false;
		// Cleared before parsing, so a failed reply leaves the list empty. If an element fails
		// midway, the tags read before it remain while the result is false.
		this.tagList.clear();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing errno reads as 0 and counts as success. A missing data or tagList then
				// throws, and the catch returns false.
				if (json.optInt("errno") == 0) {
					JSONObject data = json.getJSONObject("data");
					JSONArray tags = data.getJSONArray("tagList");
					int len = tags.length();
					for (int i = 0; i < len; i++) {
						this.tagList.add(tags.getString(i));
					}
					success = true;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return success;
	}
}
