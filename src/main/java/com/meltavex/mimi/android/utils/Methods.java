/*
 * Stateless helpers for the fragment pages. They cover liveness checks, count and phone
 * formatting, opening fragments in TerminalActivity, and setting up action-bar views. Several
 * names are plain aliases that call the same helper.
 */
package com.meltavex.mimi.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mobile.android.utils.Md5;

/**
 * UI helpers shared by the fragments.
 */
public class Methods {

	public static boolean isFragmentAlive(Fragment fragment) {
		Activity activity = fragment == null ? null : fragment.getActivity();
		// A fragment counts as alive only when attached, not being removed, and its activity is
		// not finishing. A null fragment is not alive.
		return activity != null && fragment.isAdded() && !fragment.isRemoving() && !activity.isFinishing();
	}

	public static boolean isFragmentAttached(Fragment fragment) {
		return isFragmentAlive(fragment);
	}

	/** Mode 1 shortens counts from 10000 up to one decimal of 万, e.g. 12345 gives "1.2万". */
	public static String formatCount(int count, int mode) {
		if (mode == 1 && count >= 10000) {
			// Integer division drops the digits below the thousand. For example, 19999 gives 19
			// and then "1.9万", and 10000 gives "1.0万".
			return count / 1000 / 10.0 + "万";
		}
		return String.valueOf(count);
	}

	/** Opens the fragment in TerminalActivity. The flag is not used: TerminalActivity starts from any Context. */
	public static void openFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
			boolean flag) {
		TerminalActivity.start(context, fragmentClass, args);
	}

	public static void navigateTo(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
			boolean flag) {
		openFragment(context, fragmentClass, args, flag);
	}

	/** Makes the host's action bar (its title and icon) clickable. */
	public static void setTitleClickListener(Fragment fragment, View.OnClickListener listener) {
		Activity activity = fragment.getActivity();
		// This finds nothing when the fragment is detached or the layout has no action_bar view,
		// and then no listener is set.
		View bar = activity == null ? null : activity.findViewById(R.id.action_bar);
		if (bar != null) {
			bar.setOnClickListener(listener);
		}
	}

	public static void setActionBarIcon(Fragment fragment, View.OnClickListener listener) {
		setTitleClickListener(fragment, listener);
	}

	public static void scrollToTop(ListView listView) {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	/** Shows a clickable text as the menu item's action view and returns that text view. */
	public static TextView createMenuTextView(Context context, MenuItem item, String text,
			View.OnClickListener listener) {
		TextView view = new TextView(context);
		// Twelve dp is converted to pixels for this screen. At a density of 2 the padding is 24
		// px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding, 0, padding, 0);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setText(text);
		view.setOnClickListener(listener);
		MenuItemCompat.setActionView(item, view);
		// SHOW_AS_ACTION_ALWAYS keeps the text in the bar instead of the overflow menu.
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return view;
	}

	public static TextView createMenuButton(Context context, MenuItem item, String text,
			View.OnClickListener listener) {
		return createMenuTextView(context, item, text, listener);
	}

	public static void setTextActionView(Context context, MenuItem item, String text,
			View.OnClickListener listener) {
		createMenuTextView(context, item, text, listener);
	}

	/** The prompt of the invite dialog on a friend-count feed. */
	public static CharSequence buildPromptHtml() {
		// The HTML colours the middle phrase, and fromHtml turns it into styled text.
		return Html.fromHtml("邀请<font color=\"#ff6a00\">更多好友</font>加入，就能看到更多朋友的秘密");
	}

	/** Base64 (no line breaks) of the number's UTF-8 bytes; the server decodes it back. */
	public static String encodePhoneNumber(String phone) {
		// NO_WRAP leaves out the line breaks Base64 would otherwise add, so the value fits in one
		// request field.
		return Base64.encodeToString(phone.getBytes(java.nio.charset.Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/** Keeps only the digits and drops a leading country code 86 of an 11-digit mobile number. */
	public static String formatPhoneNumber(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
		// Only a 13-digit string starting with 86 is shortened. For example, "+86 138 0000 0000"
		// becomes 13 digits and then 11. A null phone gives an empty string.
		return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
	}

	public static String md5(String text) {
		return Md5.md5String(text);
	}
}
