package com.meltavex.mimi.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.login.SignInFragment;
import com.meltavex.mimi.android.utils.UserInfo;

/**
 * 登录界面
 */
public class SignInActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserInfo.getInstance().isLogin()) {
			// An already logged-in user leaves at once. The return stops the sign-in layout from
			// being built.
			finish();
			return;
		}
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_in_activity);
		SignInFragment fragment = new SignInFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.sign_in_main_fragment, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The update flag is cleared every time this screen comes to the front.
		UserInfo.getInstance().setUpdateRequired(false);
	}

}
