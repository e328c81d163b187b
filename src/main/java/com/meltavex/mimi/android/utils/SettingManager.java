/*
 * Persists app-wide settings in the private SharedPreferences file named setting, through one
 * lazily created instance. Getters read the shared SharedPreferences and return a fixed default
 * when a key is absent. Setters go through one Editor that lives as long as the instance, and most
 * of them commit right away. Key names come either from string resources resolved through the app
 * context or from string literals. Per-user entries put the current UserInfo user id in front of
 * the key, so they follow whichever account UserInfo holds at the moment of the call.
 */
package com.meltavex.mimi.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppInfo;

/*
 * 
 * 全局设置保存
 * 
 * */
public class SettingManager {

	/**
	 * Application context taken from AppInfo when the instance is built; it is used to resolve key
	 * names from string resources.
	 */
	private Context context;

	private SharedPreferences sharedPreferences;
	/**
	 * One Editor shared by every setter. A value put but not committed (see setFlagN) stays
	 * pending until any setter calls commit, and that commit writes it along with its own value.
	 */
	private SharedPreferences.Editor editor;

	private static SettingManager instance;

	private SettingManager() {
		this.context = AppInfo.getAppContext();
		sharedPreferences = context
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * Synchronized so that two threads calling this for the first time still end up with a single
	 * instance and a single Editor.
	 */
	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	// 标记选项A
	public final void enableOptionA(boolean isSync) {
		// isSync is not read, so the stored value is always true. commit writes to disk before
		// returning. The enableOption methods for B to H, K and L follow the same pattern, each
		// with its own resource key.
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_a), true)
				.commit();
	}

	// 标记选项B
	public final void enableOptionB(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_b), true)
				.commit();
	}

	// 标记选项C
	public final void enableOptionC(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_c), true)
				.commit();
	}

	// 标记选项D
	public final void enableOptionD(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_d), true)
				.commit();
	}

	// 标记选项E
	public final void enableOptionE(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_e), true)
				.commit();
	}

	// 标记选项F
	public final void enableOptionF(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_f), true)
				.commit();
	}

	// 标记选项G
	public final void enableOptionG(boolean isSync) {
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_g), true)
				.commit();
	}

	// 标记选项H

	public final void enableOptionH(boolean isSync) {

		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_option_h), true)
				.commit();

	}

	// 标记当前用户的选项
	public final void enableUserFlag(boolean isSync) {
		// The key is the user id followed by the resource string. For user 42 it is "42" plus the
		// key; while UserInfo's userId is 0 the flag goes under "0" plus the key, and isUserFlag
		// reads the same key.
		editor.putBoolean(
				UserInfo.getInstance().getUserId()
						+ AppInfo.getAppContext().getString(R.string.key_option_i), true)
				.commit();
	}

	// 更新登陆状态
	public final void setLogin(boolean isSync) {
		// Unlike the enableOption methods, this stores the argument as given. isLogin reads the
		// same key.
		editor.putBoolean(AppInfo.getAppContext().getString(R.string.key_login), isSync)
				.commit();
	}

	// 标记选项K
	public final void enableOptionK(boolean isSync) {

		editor.putBoolean(context.getString(R.string.key_option_k), true)
				.commit();

	}

	// 标记选项L
	public final void enableOptionL(boolean isSync) {

		editor.putBoolean(context.getString(R.string.key_option_l), true)
				.commit();

	}

	public final long getTimestamp(boolean isSelf) {

		// isSelf picks the self key or the feed key, the same choice setTimestamp makes. A key
		// that was never written reads as 0.
		return sharedPreferences
				.getLong(
						context.getString(isSelf ? R.string.key_self_timestamp
								: R.string.key_feed_timestamp), 0);

	}

	// 只写入编辑器，不提交
	public final void setFlagN(boolean hasNewVersion) {
		// Until some other setter commits, isFlagN still returns the previously saved value,
		// because reads see only committed data.
		editor.putBoolean(context.getString(R.string.key_has_new_version),
				hasNewVersion);
	}

	public final void setTimestamp(boolean isSelf, long timestamp) {

		editor.putLong(
				context.getString(isSelf ? R.string.key_self_timestamp
						: R.string.key_feed_timestamp), timestamp).commit();

	}

	/*
	 * 判断是否是第一次启动应用程序
	 */
	public final boolean isFirstActivation() {
		// The literal key must stay the same as the one written in setFirstActivation. With a
		// default of false, this returns false until that setter has run once.
		return this.sharedPreferences.getBoolean("isFristActivation", false);
	}

	/**
	 * 获取指定选项的选择状态,默认为false。
	 */
	public final boolean isOptionA() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_a), false);
	}

	public final boolean isOptionB() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_b), false);
	}

	public final boolean isOptionC() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_c), false);
	}

	public final boolean isOptionD() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_d), false);
	}

	public final boolean isOptionE() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_e), false);
	}

	public final boolean isOptionF() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_f), false);
	}

	public final boolean isOptionG() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_g), false);
	}

	public final boolean isOptionH() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_h), false);
	}

	public final boolean hasUserTimestamp() {

		// Returns true only for a stored value above 0, so a missing key, which reads as 0, gives
		// false.
		return ((this.sharedPreferences.getLong(
				UserInfo.getInstance().getUserId()
						+ context.getString(R.string.key_user_timestamp), 0)) > 0);
	}

	public final boolean isUserFlag() {
		return this.sharedPreferences
				.getBoolean(UserInfo.getInstance().getUserId()
						+ context.getString(R.string.key_option_i), false);
	}

	public final long getSyncTime() {
		return this.sharedPreferences.getLong(
				context.getString(R.string.key_last_sync), 0);
	}

	public final String getToken() {
		return this.sharedPreferences.getString("token", "");
	}

	public final long getLaunchTime() {
		return this.sharedPreferences.getLong(
				context.getString(R.string.key_last_launch), 0);
	}

	public final boolean isOptionK() {

		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_k), false);
	}

	public final boolean isOptionL() {

		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_option_l), false);
	}

	public final long getLastUpdate() {

		return this.sharedPreferences.getLong(
				context.getString(R.string.key_last_update), 0);
	}

	public final long getLastCheck() {

		return this.sharedPreferences.getLong(
				context.getString(R.string.key_last_check), 0);
	}

	public final boolean isUserPromptEnabled() {
		// The default is true, so for each user id the prompt stays enabled until
		// disableUserPrompt writes false under that user's key.
		return sharedPreferences
				.getBoolean(UserInfo.getInstance().getUserId()
						+ context.getString(R.string.key_user_prompt), true);
	}

	public final void disableUserPrompt() {
		editor.putBoolean(
				UserInfo.getInstance().getUserId()
						+ AppInfo.getAppContext().getString(R.string.key_user_prompt),
				false).commit();
	}

	public final long getUserCounter() {

		return this.sharedPreferences.getLong(
				UserInfo.getInstance().getUserId()
						+ context.getString(R.string.key_user_counter), 0);
	}

	/**
	 * Reads the committed value of the key that setFlagN only stages in the Editor.
	 */
	public final boolean isFlagN() {
		return this.sharedPreferences.getBoolean(
				context.getString(R.string.key_has_new_version), false);
	}

	/**
	 * A stored flag kept apart from UserInfo's in-memory loggedIn field; setLogin and
	 * UserInfo.logout write it.
	 */
	public final boolean isLogin() {
		return this.sharedPreferences.getBoolean(
				AppInfo.getAppContext().getString(R.string.key_login), false);
	}

	public final void setUserTimestamp(long value) {
		editor.putLong(
				UserInfo.getInstance().getUserId()
						+ AppInfo.getAppContext().getString(R.string.key_user_timestamp),
				value).commit();
	}

	public final void setSyncTime(long time) {
		editor.putLong(AppInfo.getAppContext().getString(R.string.key_last_sync), time)
				.commit();
	}

	public final void setLaunchTime(long time) {
		editor.putLong(AppInfo.getAppContext().getString(R.string.key_last_launch), time)
				.commit();

	}

	public final void setLastUpdate(long value) {
		editor.putLong(context.getString(R.string.key_last_update), value)
				.commit();
	}

	public final void setLastCheck(long value) {
		editor.putLong(context.getString(R.string.key_last_check), value)
				.commit();
	}

	public final void setUserCounter(long value) {
		editor.putLong(
				UserInfo.getInstance().getUserId()
						+ context.getString(R.string.key_user_counter), value)
				.commit();
	}

	public final void setFirstActivation(boolean firstActivation) {
		// firstActivation is not read; the stored value is always true, under the same literal key
		// that isFirstActivation reads.
		editor.putBoolean("isFristActivation", true).commit();

	}

	// 首页"全部"分区的角标
	public final void setAllTabBadge(boolean show) {
		editor.putBoolean("all_tab_badge", show).commit();
	}

	// 首页"圈子"分区的角标
	public final void setGroupTabBadge(boolean show) {
		editor.putBoolean("group_tab_badge", show).commit();
	}

	// 首次启动的引导页是否还未展示
	public final boolean isGuideNeeded() {
		// Negated so that an unset key means the guide is still needed; after markGuideShown this
		// returns false for good.
		return !sharedPreferences.getBoolean("guide_shown", false);
	}

	public final void markGuideShown() {
		editor.putBoolean("guide_shown", true).commit();
	}

	// 当前主题, ThemeUtil.toKey 的格式
	public final String getThemeKey() {
		return sharedPreferences.getString("theme", "");
	}

	// 动态列表的一次性提示是否已展示, 每种一个
	public final void setInvitedToastShown(boolean shown) {
		editor.putBoolean("invited_toast_shown", shown).commit();
	}

	public final boolean isVoiceHintShown() {
		return sharedPreferences.getBoolean("voice_hint_shown", false);
	}

	public final void setVoiceHintShown(boolean shown) {
		editor.putBoolean("voice_hint_shown", shown).commit();
	}

	public final boolean isNormalHintShown() {
		return sharedPreferences.getBoolean("normal_hint_shown", false);
	}

	public final void setNormalHintShown(boolean shown) {
		editor.putBoolean("normal_hint_shown", shown).commit();
	}

	public final boolean isFavHintShown() {
		return sharedPreferences.getBoolean("fav_hint_shown", false);
	}

	public final void setFavHintShown(boolean shown) {
		editor.putBoolean("fav_hint_shown", shown).commit();
	}

	public final boolean isTypeOneHintShown() {
		return sharedPreferences.getBoolean("typeOne_hint_shown", false);
	}

	public final void setTypeOneHintShown(boolean shown) {
		editor.putBoolean("typeOne_hint_shown", shown).commit();
	}

	public final boolean isTypeTwoHintShown() {
		return sharedPreferences.getBoolean("typeTwo_hint_shown", false);
	}

	public final void setTypeTwoHintShown(boolean shown) {
		editor.putBoolean("typeTwo_hint_shown", shown).commit();
	}

	public final boolean isTypeFiveHintShown() {
		return sharedPreferences.getBoolean("typeFive_hint_shown", false);
	}

	public final void setTypeFiveHintShown(boolean shown) {
		editor.putBoolean("typeFive_hint_shown", shown).commit();
	}

	public final boolean isTypeSevenHintShown() {
		return sharedPreferences.getBoolean("typeSeven_hint_shown", false);
	}

	public final void setTypeSevenHintShown(boolean shown) {
		editor.putBoolean("typeSeven_hint_shown", shown).commit();
	}

	// "圈子"动态列表上次刷新的时间; 圈子已加载过, 圈子提示已展示
	public final long getCircleRefreshTime() {
		return sharedPreferences.getLong("circle_feed_timestamp", 0);
	}

	public final void setCircleRefreshTime(long timestamp) {
		editor.putLong("circle_feed_timestamp", timestamp).commit();
	}

	public final void markCircleLoaded() {
		editor.putBoolean("circle_loaded", true).commit();
	}

	public final void markCircleTipShown() {
		editor.putBoolean("circle_tip_shown", true).commit();
	}

	// 某个圈子(穿越)动态列表上次刷新的时间, 如 getTimestamp
	public final long getLastRefreshTime() {
		// Reads only cross_feed_timestamp, the key that setLastRefreshTime writes when isSelf is
		// false.
		return sharedPreferences.getLong("cross_feed_timestamp", 0);
	}

	public final void setLastRefreshTime(boolean isSelf, long timestamp) {
		// isSelf true writes self_cross_feed_timestamp, and false writes cross_feed_timestamp.
		editor.putLong(isSelf ? "self_cross_feed_timestamp" : "cross_feed_timestamp", timestamp).commit();
	}

	// "朋友"动态列表上次刷新的时间, 如 getTimestamp
	public final long getLastFeedRefreshTime() {
		// Reads only friend_feed_timestamp, the key that setLastFeedRefreshTime writes when isSelf
		// is false.
		return sharedPreferences.getLong("friend_feed_timestamp", 0);
	}

	public final void setLastFeedRefreshTime(boolean isSelf, long timestamp) {
		editor.putLong(isSelf ? "self_friend_feed_timestamp" : "friend_feed_timestamp", timestamp).commit();
	}

	// 关于页显示图片logo(否则显示文字logo)
	public final boolean isShowLogoImage() {
		// The default is true, so the image logo is shown unless false has been stored under this
		// key.
		return sharedPreferences.getBoolean("show_logo_image", true);
	}

	// 各处的一次性引导是否已展示
	public final boolean isChatGameGuideShown() {
		return sharedPreferences.getBoolean("chat_game_guide_shown", false);
	}

	public final void setChatGameGuideShown() {
		// Takes no argument, so the stored value is always true; setChatToolsGuideShown works the
		// same way.
		editor.putBoolean("chat_game_guide_shown", true).commit();
	}

	public final boolean isChatToolsGuideShown() {
		return sharedPreferences.getBoolean("chat_tools_guide_shown", false);
	}

	public final void setChatToolsGuideShown() {
		editor.putBoolean("chat_tools_guide_shown", true).commit();
	}

	public final boolean isFirstPublishGuideShown() {
		return sharedPreferences.getBoolean("first_publish_guide_shown", false);
	}

	public final void setFirstPublishGuideShown(boolean shown) {
		editor.putBoolean("first_publish_guide_shown", shown).commit();
	}

	public final boolean isSecondPublishGuideShown() {
		return sharedPreferences.getBoolean("second_publish_guide_shown", false);
	}

	public final void setSecondPublishGuideShown(boolean shown) {
		editor.putBoolean("second_publish_guide_shown", shown).commit();
	}

	public final boolean isReplyGuideShown() {
		return sharedPreferences.getBoolean("reply_guide_shown", false);
	}

	public final void setReplyGuideShown(boolean shown) {
		editor.putBoolean("reply_guide_shown", shown).commit();
	}

}
