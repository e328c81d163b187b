package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.activity.base.SmartFragment;

/**
 * Hosts one fragment, named by class in the extras, under an action bar with up navigation.
 */
public class TerminalActivity extends BaseFragmentActivity {

	public static final String ARG_FRAGMENT_CLASS_NAME = "arg_fragment_class_name";
	public static final String ARG_FRAGMENT_ARGS = "arg_fragment_args";

	private Fragment fragment;

	static Intent createIntent(Context context, Class<? extends TerminalActivity> host,
			Class<? extends Fragment> fragmentClass, Bundle args) {
		Intent intent = new Intent(context, host);
		intent.putExtra(ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
		intent.putExtra(ARG_FRAGMENT_ARGS, args);
		return intent;
	}

	public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
		new TerminalActivity$WrapIntent(context, createIntent(context, TerminalActivity.class, fragmentClass, args)).show();
	}

	public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
		start(context, fragmentClass, args);
	}

	public static void show(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
		start(context, fragmentClass, args);
	}

	public static void showFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
		start(context, fragmentClass, args);
	}

	public static void startForResult(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args,
			int requestCode) {
		activity.startActivityForResult(createIntent(activity, TerminalActivity.class, fragmentClass, args), requestCode);
	}

	public static void startFragmentForResult(Fragment fragment, Class<? extends Fragment> fragmentClass,
			Bundle args, int requestCode) {
		fragment.startActivityForResult(
				createIntent(fragment.getActivity(), TerminalActivity.class, fragmentClass, args), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (savedInstanceState == null) {
			fragment = Fragment.instantiate(this, getIntent().getStringExtra(ARG_FRAGMENT_CLASS_NAME),
					getIntent().getBundleExtra(ARG_FRAGMENT_ARGS));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment instanceof SmartFragment && ((SmartFragment) fragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Up that the hosted fragment did not handle closes the screen.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
