/*
 * Carries a user's profile. `loadFrom` copies the id, type, uid, name, headportrait and email keys
 * from a `DataObject` into fields and always returns true.
 */
package com.obmeria.moviehunter.user;

import com.taldatec.common.json.DataObject;

public class UserInfo {
	
	public String userId;
	public int type;
	public String uid;
	public String name;
	public String headPortrait;
	public String email;

    public boolean loadFrom(DataObject dataObject) {
    	userId = dataObject.getString("id");
    	type = dataObject.getInt("type");
    	uid = dataObject.getString("uid");
    	name = dataObject.getString("name");
    	headPortrait = dataObject.getString("headportrait");
    	email = dataObject.getString("email");
    	
        return true;
    }
}
