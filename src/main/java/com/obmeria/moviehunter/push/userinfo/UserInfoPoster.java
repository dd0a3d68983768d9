/*
 * Posts a UserInfo to the PostUserInfo endpoint as the form body data=<json>. The JSON also
 * carries a random six-digit code and a sign hashed from that code and a fixed key. The listener
 * set in the constructor marks PushPrefs as posted on success and only logs on failure. The
 * Handler passed in is created with the constructing thread's Looper, and new Handler() throws on
 * a thread without one.
 */
package com.obmeria.moviehunter.push.userinfo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.taldatec.common.crypto.HashUtils;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.core.Task;
import com.taldatec.http.task.HttpRequestTask;
import com.taldatec.http.task.TaskListener;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.LocaleHelper;
import com.obmeria.moviehunter.push.PushPrefs;

import java.util.Random;

import org.json.JSONObject;

public class UserInfoPoster extends HttpRequestTask {

	private UserInfo userInfo;
	public UserInfoPoster(Context context, UserInfo userInfo) {
		super(context);
		this.userInfo = userInfo;
		// resultListener is a field initializer, which runs before the constructor body, so it is
		// already set here even though it is declared below.
		this.setListener(resultListener);
		this.setHandler(new Handler());
	}

	/**
	 * Each digit 0 to 9 is drawn independently, so the code always has six characters and may
	 * start with zeros, e.g. "007315".
	 */
	public static String generateCode() {
		Random rand = new Random();
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < 6;i++){
			Integer element = rand.nextInt(10);
			sb.append(element);
		}
		return sb.toString();
	}
	
    private byte[] buildBody() {
        byte[] body = null;
        
		// Any exception, whether from toJson or from the encoding, is caught and leaves body null,
		// which buildRequest then sets as the body.
		try {
			JSONObject data = userInfo.toJson();
			
			// The same code goes into the body and into computeSign, so the code and sign in one
			// body always belong together.
			String code = UserInfoPoster.generateCode();
			data.put("code", code);
			
			String sign = UserInfoPoster.computeSign(code);
	        data.put("sign", sign);

			StringBuilder sb = new StringBuilder();
			sb.append("data=");
			sb.append(data.toString());
			body = sb.toString().getBytes("UTF-8");
			
			LogUtil.logDebugTagged("PushUserInfoPoster", "post data: " + sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		

        return body;
    }
    
    /**
     * Hashes the key, takes the first and last six characters of that hash, and hashes code +
     * first six + last six. A null key hash or one shorter than six characters gives an empty
     * string. E.g. code "123456" with a key hash running "abcdef...uvwxyz" hashes
     * "123456abcdefuvwxyz".
     */
    public static String computeSign(String code) {
    	String rs = "";
    	String privatekey = "YOUR_SIGN_SECRET";
    	String hashedPrivatekey = HashUtils.hash(privatekey.getBytes());
    	
    	if (hashedPrivatekey != null && hashedPrivatekey.length() >= 6) {
    		int strLen = hashedPrivatekey.length();
    		String keyPrev = hashedPrivatekey.substring(0, 6);
    		String keyPost = hashedPrivatekey.substring(strLen - 6, strLen);
    		rs = HashUtils.hash((code + keyPrev + keyPost).getBytes());
    	}
    	return rs;
    }

	@Override
	protected void buildRequest() {
		this.setMethod(HttpRequest.Method.METHOD_POST);
		this.addHeader("Accept-Encoding", "gzip");
        this.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// _branch carries the locale's country, as in the tag request.
		String url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/VideoPush/PostUserInfo",
				new String[]{"_branch", LocaleHelper.getCountry(getContext())});
		setUrl(url);
		// The body is built at request time, so each request gets a fresh code and sign.
		this.setBody(buildBody());

	}

	@Override
	protected boolean parseResult(String data, boolean fromCache) {
		boolean success = false;
		
		if (data != null && data.length() > 0) {
			LogUtil.logDebugTagged("PushUserInfoPoster", "result: " + data);
			try {
				JSONObject json = new JSONObject(data);
				// getInt throws when retCode is missing or not a number, and the catch turns that
				// into a false result.
				int code = json.getInt("retCode");
				if (code == 0) {
					success = true;
				} else {
					LogUtil.logDebugTagged("PushUserInfoPoster", "parse error");
				}
			} catch (Exception e) {
				Log.e("parseResult_Exception", e.getMessage());
			}

		}

		return success;
	}

	private TaskListener resultListener = new TaskListener() {

		@Override
		public void onCacheSuccess(Task response) {
		}

		/**
		 * 网络请求成功后执行的回调函数
		 */
		@Override
		public void onSuccess(Task response) {
			PushPrefs.getInstance(getContext()).setHasPostPushInfo(true);
			LogUtil.logDebugTagged("PushUserInfoPoster", "post user info successfully");
		
		}

		/**
		 * 网络请求失败后执行的回调函数
		 */
		@Override
		public void onFailure(Task response) {
			LogUtil.logDebugTagged("PushUserInfoPoster", "post user info failed, errorCode="+response.getErrorCode());
		
		}
	};
}
