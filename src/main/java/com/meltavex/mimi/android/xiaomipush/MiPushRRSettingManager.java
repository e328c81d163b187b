package com.meltavex.mimi.android.xiaomipush;

import android.text.TextUtils;

/**
 * Whether the system is MIUI, whose own push shows some notifications itself: read once from the
 * MIUI version property.
 */
public class MiPushRRSettingManager {

	private static final MiPushRRSettingManager INSTANCE = new MiPushRRSettingManager();

	private String miuiSystemFlag;

	public static MiPushRRSettingManager getInstance() {
		return INSTANCE;
	}

	/** "is_miui_system_yes" or "is_miui_system_no". */
	public synchronized String getMiuiSystemFlag() {
		if (miuiSystemFlag == null) {
			String version = "";
			try {
				Class<?> properties = Class.forName("android.os.SystemProperties");
				version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			} catch (Exception e) {
			}
			miuiSystemFlag = TextUtils.isEmpty(version) ? "is_miui_system_no" : "is_miui_system_yes";
		}
		return miuiSystemFlag;
	}
}
