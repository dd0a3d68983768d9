/*
 * Sends a social login to the server and returns the parsed user through a callback. `login` puts
 * the channel, token and social user id into URL parameters, and the user's name, avatar URL and
 * email into a form-encoded POST body. It posts to /Video/Login on the default API base URL, with
 * a parser from `UserInfoParserFactory` reading the response. The singleton holds no state between
 * calls.
 */
package com.obmeria.moviehunter.user;

import com.github.gorbin.asne.core.persons.SocialPerson;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.obmeria.moviehunter.common.config.ServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {

	private static final String TAG = LoginManager.class.getSimpleName();

	/**
	 * `volatile` supports the double-checked locking in `getInstance`.
	 */
	private static volatile LoginManager instance;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager();
				}
			}
		}
		return instance;
	}

	public void login(String channel, SocialPerson user,
			String token, Requester.Callback callback) {
		Requester requester = RequesterFactory.create(null);
		// `LinkedHashMap` keeps the parameters in insertion order when the URL is built.
		Map<String, String> url_params = new LinkedHashMap<String, String>();
		url_params.put("log-source", channel);
		url_params.put("log-token", token);
		url_params.put("uid", user != null ? user.id : null);

		Map<String, String> post_params = new LinkedHashMap<String, String>();
		// A null user sends an empty body and a null uid value.
		if (user != null) {
			post_params.put("name", user.name);
			post_params.put("headportrait", user.avatarURL);
			post_params.put("email", user.email);
		}

		String url = UrlUtils.buildUrl(
				ServerConfig.defaultApiBaseUrl, "/Video/Login",
				url_params);
		String post_str = UrlUtils.encodeParams(post_params);
		LogUtil.logDebugTagged(TAG, "url: " + url);
		requester.executePost(
				url, 
				url_params,
				post_str,
				UserInfoParserFactory.createUserInfoParser(), 
				callback);
	}
}
