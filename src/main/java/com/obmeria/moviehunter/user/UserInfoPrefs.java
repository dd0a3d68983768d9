/*
 * Stores the logged-in user's name, avatar URL, email and id in the private "user_info_prefs"
 * preferences file behind a lazily created, double-checked singleton. Each setter writes one key,
 * and the matching getter reads it back.
 */
package com.obmeria.moviehunter.user;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

public class UserInfoPrefs extends PrefsBase {

    /**
     * `volatile` lets the double-checked locking publish a fully built instance.
     */
    private static volatile UserInfoPrefs instance;

    public static UserInfoPrefs getInstance(Context context) {
        if (instance == null) {
			synchronized (UserInfoPrefs.class) {
				if (instance == null) {
					// The application context is kept so no activity is retained by the singleton.
					instance = new UserInfoPrefs(context.getApplicationContext());
				}
			}
		}
        return instance;
    }

    private UserInfoPrefs(Context context) {
        // The file name must stay fixed or saved values are lost.
        super(context, "user_info_prefs", Context.MODE_PRIVATE);
    }

    /**
     * 用户名称
     */
    public String getUserName(){
        return getString("user_name");
    }

    public void setUserName(String userName){
        putString("user_name",userName);
    }

    /**
     * 用户头像url
     */
    public String getUserAvatar(){
        return getString("user_avatar");
    }

    public void setUserAvatar(String avatarUrl){
        putString("user_avatar",avatarUrl);
    }

    /**
     * 获取用户邮箱
     */
    public String getUserEmail(){
        return getString("user_email");
    }
    /**
     * 设置用户邮箱
     */
    public void setUserEmail(String mail){
        putString("user_email",mail);
    }

    /**
     * This class writes the user id but has no getter for it.
     */
    public void setUserId(String userId){
        putString("user_id",userId);
    }


}
