/*
 * Checks that after the app starts, exactly one installed theme is listed: the one copied out of
 * the assets, with its file name and package name.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;

import com.meltavex.mimi.android.theme.ThemeModel;
import com.meltavex.mimi.android.theme.ThemeUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The theme archive shipped in the assets, copied out at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	@Test
	public void bundledThemeIsCopiedAtStartAndListed() {
		List<?> themes = ThemeUtil.listInstalledThemes();
		// Exactly one: a second copy or any leftover theme would fail this check.
		assertEquals(1, themes.size());
		ThemeModel theme = (ThemeModel) themes.get(0);
		assertEquals("com.bibi.theme.light.apk", theme.fileName);
		assertEquals("com.meltavex.bibi.theme.light", theme.packageName);
	}
}
