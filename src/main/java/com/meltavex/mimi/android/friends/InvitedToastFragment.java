/*
 * Shows an intro overlay before the anonymous invite or share screen. Tapping the overlay records
 * in SettingManager that it was shown, opens AnonymFragment in a TerminalActivity with this
 * fragment's own arguments, and closes the current activity. A second view opens a dialog with an
 * explanatory message whose only button just closes it. The action-bar title depends on the
 * "share" argument.
 */
package com.meltavex.mimi.android.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.utils.SettingManager;

public class InvitedToastFragment extends ProgressFragment {

	FragmentActivity mActivity;
	private LinearLayout rootLayout;
	private ActionBar mActionBar;
	private boolean isShare;
	Bundle arguments;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// rootLayout comes from onCreateView, which runs before this method.
		setContentView(rootLayout);
		setEmptyText("加载失败");
		super.b(true, true);
		rootLayout.findViewById(R.id.mengban).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingManager.getInstance().setInvitedToastShown(true);
						
						// Passes the same Bundle on, so AnonymFragment receives whatever arguments
						// this fragment got, or null when none were given.
						TerminalActivity.startFragment(mActivity, AnonymFragment.class,
								arguments);
						mActivity.finish();

					}
				});
		rootLayout.findViewById(R.id.wenhao_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(getActivity())

						.setMessage(R.string.invitedtoastfragment_isclose)
								.setNegativeButton("确定", new AlertDialog.OnClickListener() {
									// The button has no action of its own; pressing it simply
									// closes the dialog.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();

					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_invitedtoast, null);
		mActivity = getActivity();

		if (getArguments() != null) {
			arguments = getArguments();

			// A missing "share" key reads as false, which selects the invite title.
			isShare = arguments.getBoolean("share");

			arguments.getParcelable("feedItem");
		}

		setHasOptionsMenu(true); // actionBar上面的图标按钮，没有这一步，图标按钮不显示.
		/** 初始化头部actionbar */
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setIcon(R.drawable.common_top_icon);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);

			if (!isShare) {
				mActionBar.setTitle("假面邀请");
			} else {
				mActionBar.setTitle("假面分享");
			}
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理头部返回事件
		switch (item.getItemId()) {
		case android.R.id.home:
			mActivity.finish();

			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
