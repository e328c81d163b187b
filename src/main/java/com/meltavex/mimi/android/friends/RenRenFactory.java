/*
 * Builds a RenRenFridendsItem from a JSON object by copying its renren_id, renren_headurl,
 * renren_name and renren_university fields.
 */
package com.meltavex.mimi.android.friends;

import com.meltavex.mimi.android.json.JsonObject;

public class RenRenFactory {

	public static RenRenFridendsItem fromJson(JsonObject ret) {
		RenRenFridendsItem item=new RenRenFridendsItem();
		item.setRenrenId(ret.getNum("renren_id"));
		item.setHeadUrl(ret.getString("renren_headurl"));
		item.setName(ret.getString("renren_name"));
		item.setSchool(ret.getString("renren_university"));
		return item;
	}

}
