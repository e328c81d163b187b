package com.meltavex.mimi.android.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.ResetPasswordFragment;

/**
 * The sign-in screen: pages through the features, opens the sign-in dialog or registration. A country
 * picked in CountryFragment comes back as the "get_country" broadcast.
 */
public class SignInFragment extends Fragment implements LoginStatusListener {

	private SignInDialog signInDialog;

	private final BroadcastReceiver countryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (signInDialog != null) {
				signInDialog.setCountryCode(intent.getStringExtra("country"));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sign_in_fragment, container, false);
		ViewPager pager = (ViewPager) root.findViewById(R.id.sign_in_feature_pager);
		final Indicator indicator = (Indicator) root.findViewById(R.id.sign_in_indicator);
		pager.setAdapter(new SignInFeatureAdapter(getActivity()));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setSelection(position);
			}
		});
		root.findViewById(R.id.sign_in_open_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signInDialog == null) {
					signInDialog = new SignInDialog(getActivity());
					signInDialog.setStatusListener(SignInFragment.this);
				}
				signInDialog.show();
			}
		});
		root.findViewById(R.id.sign_in_register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putBoolean("isRegister", true);
				TerminalActivity.start(getActivity(), ResetPasswordFragment.class, args);
			}
		});
		getActivity().registerReceiver(countryReceiver, new IntentFilter("get_country"));
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(countryReceiver);
	}

	@Override
	public void onLoginSuccess() {
		signInDialog.dismiss();
		MainActivity.startMainActivity(getActivity());
		getActivity().finish();
	}

	@Override
	public void onLoginError() {
		signInDialog.setLoading(false);
	}
}
