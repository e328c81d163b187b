/*
 * Saves, restores and erases a Weibo OAuth2 token in the SharedPreferences file
 * "com_weibo_sdk_android" under the keys uid, access_token and expires_in. Each method does
 * nothing when the context is null, and save also does nothing when the token is null.
 */
package com.meltavex.mimi.android.friends;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

	public static void saveAccessToken(Context context, Oauth2AccessToken token) {
		if(context==null || token==null){
			return;
		}
		SharedPreferences pref=context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_UID, token.hr());
		editor.putString("access_token", token.do_());
		editor.putLong("expires_in", token.hs());
		editor.commit();
	}
	
	public static Oauth2AccessToken readAccessToken(Context context){
		if(context==null){
			return null;
		}
		// Always returns a new token, even when nothing was saved; missing keys fall back to an
		// empty uid and token and an expiry of 0.
		Oauth2AccessToken token=new Oauth2AccessToken();
		SharedPreferences pref=context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		token.setUid(pref.getString(KEY_UID, ""));
		token.bg(pref.getString("access_token", ""));
		token.y(pref.getLong("expires_in", 0));		
		return token;
	}
	
	public static void clearAccessToken(Context context){
		if(context==null){
			return;
		}
		SharedPreferences pref=context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor=pref.edit();
		// Removes every key in this preferences file, not just the three token keys.
		editor.clear();
		editor.commit();
	}
	
	private static final String KEY_UID="uid";
}
