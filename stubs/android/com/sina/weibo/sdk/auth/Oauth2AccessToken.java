// Stand-in for the Weibo SDK's Oauth2AccessToken: a plain token holder, with the plain and obfuscated names the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token = "", uid = "";
	private long expiresTime;

	/** Reads the access_token, uid and expires_in (seconds) that an authorisation hands back. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.bg(values.getString("access_token", ""));
		t.setUid(values.getString("uid", ""));
		t.y(System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0")));
		return t;
	}

	public static Oauth2AccessToken f(Bundle values) {
		return parseAccessToken(values);
	}

	public boolean isSessionValid() {
		return token.length() > 0;
	}

	public boolean hq() {
		return isSessionValid();
	}

	public boolean kz() {
		return isSessionValid();
	}

	public String getToken() {
		return token;
	}

	public String do_() {
		return token;
	}

	public String fN() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String hr() {
		return uid;
	}

	public String kA() {
		return uid;
	}

	/** Expiry time in ms. */
	public long hs() {
		return expiresTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void bg(String token) {
		this.token = token;
	}

	public void y(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
