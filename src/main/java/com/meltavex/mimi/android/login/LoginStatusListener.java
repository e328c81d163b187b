package com.meltavex.mimi.android.login;

/**
 * 
 * 登录状态监听器
 *
 */
public interface LoginStatusListener {
    /**
     * 登录成功
     */
	public void onLoginSuccess();

	/**
	 * 登录失败
	 */
	public void onLoginError();
}
