/*
 * Shows the app's about screen, whose five rows each open a related page from one shared click
 * handler. onCreateView inflates the layout, sets up the action bar with an up arrow and wires the
 * rows to onClick. onClick dispatches on the view id to feedback, a FAQ web page, the guide, an
 * update check or the user info screen. A stored setting decides whether the logo appears as an
 * image or as text, and the home item closes the whole hosting activity.
 */
package com.meltavex.mimi.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;

/**
 * 关于BiBi
 *
 */
public class AboutBiBi extends Fragment implements View.OnClickListener{
	private ActionBar mActionBar;
	private RelativeLayout feedbackLayout;
	private RelativeLayout faqLayout;
	private RelativeLayout guideLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout userInfoLayout;
	
	/**
	 * Only one of logoImage and logoText is visible at a time, chosen in onCreateView from the
	 * logo setting.
	 */
	private View logoImage;
	private TextView logoText;
	
	private Activity mActivity;
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's params are not resolved against the
		// container.
		mView = inflater.inflate(R.layout.about_bibi, null);
		// Cached so that onOptionsItemSelected can finish the activity later.
		mActivity = getActivity();
		
		// Without this call the fragment would not receive the home item in onOptionsItemSelected.
		setHasOptionsMenu(true);
		// The cast requires the host to be an ActionBarActivity; any other host throws
		// ClassCastException here.
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setIcon(R.drawable.icon_logo);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle("关于BiBi");
		}
		
		feedbackLayout = (RelativeLayout) mView.findViewById(R.id.frag_feedback);
		faqLayout = (RelativeLayout) mView.findViewById(R.id.frag_faq);
		guideLayout = (RelativeLayout) mView.findViewById(R.id.frag_user_guide);
		updateLayout = (RelativeLayout) mView.findViewById(R.id.frag_check_update);
		userInfoLayout = (RelativeLayout) mView.findViewById(R.id.frag_user_info);
		
		logoImage = (ImageView) mView.findViewById(R.id.about_bibi_logo_image);
		logoText = (TextView) mView.findViewById(R.id.about_bibi_logo_text);
		
		// All five rows share this fragment as listener, and onClick tells them apart by view id.
		feedbackLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		guideLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		
		if(SettingManager.getInstance().isShowLogoImage()){
			logoText.setVisibility(View.GONE);
			logoImage.setVisibility(View.VISIBLE);
		}else{
			logoImage.setVisibility(View.GONE);
			logoText.setVisibility(View.VISIBLE);
		}
		
		return mView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishes the hosting activity rather than popping a back stack entry, yet still
			// returns whatever super reports.
			mActivity.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_feedback: //打开意见反馈页面
			Methods.openFragment(getActivity(), FeedbackFragment.class, null, true);
			break;
			
			case R.id.frag_faq:
			// WebFragment reads its title and address from these two keys; the address is
			// ServiceProvider.baseUrl followed by "/help/faq".
			Bundle bundle_faq = new Bundle();
			bundle_faq.putString("args_string_title", "常见问题");
			bundle_faq.putString("args_string_url", ServiceProvider.baseUrl + "/help/faq");
			TerminalActivity.startFragment(getActivity(), WebFragment.class, bundle_faq);
			break;
			
		case R.id.frag_user_guide:
			GuideFragment.show(getActivity(), true);
			break;
		    
		case R.id.frag_check_update:
			UserInfo.getInstance().checkForUpdate(getActivity(), true);
			break;
			
		case R.id.frag_user_info:
			UserInfo.getInstance().show(getActivity(), true, true);
			break;
			
		default:
			break;
		}
	}
}
