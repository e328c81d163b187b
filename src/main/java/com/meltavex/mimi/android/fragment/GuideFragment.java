/*
 * Starts the guide screen and hosts its pager. show either goes straight to HomeActivity, when
 * this is not a new-feature guide and SettingManager says no guide is needed, or opens
 * GuideFragment in a NoTitleTerminalActivity and records that the guide was shown. The
 * "arg_bool_backtomain" argument set by show is read back in onCreate and passed, inverted, to
 * NewfeatureGuideAdapter.
 */
package com.meltavex.mimi.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.NoTitleTerminalActivity;
import com.meltavex.mimi.android.activity.TerminalActivity$WrapIntent;
import com.meltavex.mimi.android.fragment.guide.NewfeatureGuideAdapter;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.utils.ActivityStack;
import com.meltavex.mobile.android.utils.AppMethods;

public class GuideFragment extends Fragment {

	private ViewPager viewPager;
	private NewfeatureGuideAdapter guideAdapter;
	private boolean backToMain = false;
	
	public static void show(Context context, boolean newfeatureGuide) {
		if (!newfeatureGuide && !SettingManager.getInstance().isGuideNeeded()) {
			HomeActivity.start(context);
		} else {
			Bundle b = new Bundle();
			if(!newfeatureGuide){
				b.putBoolean("arg_bool_backtomain", true);
			}
			TerminalActivity$WrapIntent intent = NoTitleTerminalActivity.createWrapIntent(context,
					GuideFragment.class, b);
			// The startup guide replaces the whole task, so Back cannot return to earlier screens.
			if (!newfeatureGuide) {
				intent.getIntent().setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// without FLAG_ACTIVITY_CLEAR_TASK support the old activities are cleared directly
				if (!AppMethods.isSdkAtLeast(11)) {
					ActivityStack.getInstance().clear();
				}
			}
			intent.show();
			// Marked on both guide paths, after the intent is shown.
			SettingManager.getInstance().markGuideShown();
		}
	}
	
	public static void startGuide(Context context){
		show(context, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Trace: startGuide puts true, so backToMain is false; show(context, true) puts nothing,
		// so the default false makes backToMain true.
		backToMain = !getArguments().getBoolean("arg_bool_backtomain", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_guide, null);
		viewPager = (ViewPager)contentLayout.findViewById(R.id.newfeature_guide_vp);
		
		return contentLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		guideAdapter = new NewfeatureGuideAdapter(getActivity(), viewPager, backToMain);
		viewPager.setAdapter(guideAdapter);
	}
}
