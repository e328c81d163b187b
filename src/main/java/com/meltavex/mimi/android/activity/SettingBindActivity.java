package com.meltavex.mimi.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennClient.LoginListener;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SettingBindActivity extends BaseFragmentActivity implements
		View.OnClickListener, WeiboAuthListener {

	RelativeLayout renrenBindLayout;
	TextView renrenIcon;
	TextView renrenStatus;
	private RelativeLayout weiboBindLayout;
	private TextView weiboIcon;
	private TextView weiboStatus;

	private ActionBar mActionBar;

	private SsoHandler ssoHandler;

	/**
	 * dp转px, 四舍五入
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	/**
	 * 显示点击重新绑定提示
	 */
	private void showRebindPrompt(TextView t) {
		// The click listener is left in place, so the user can tap the row again to retry.
		t.setText("点击重新绑定");
		t.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * 显示已绑定状态
	 */
	final void showBoundState(TextView t, RelativeLayout l) {
		t.setText("已绑定");
		// New params move the status text to the right edge, vertically centered. This replaces
		// whatever params it had.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 15dp to pixels, rounding to nearest with the +0.5f. At density 2.0 that is
		// 30.5, so 30px; at density 1.5 it is 23px.
		lp.setMargins(0, 0, (int) (15 * dm.density + 0.5f), 0);
		t.setLayoutParams(lp);
		t.setTextColor(Color.parseColor("#454545"));
		// Clears any compound drawable on the status text in the bound state.
		t.setCompoundDrawables(null, null, null, null);
		// The row stays clickable once bound. onClick ignores the click because the bound id is
		// already recorded.
		l.setOnClickListener(this);
	}

	/**
	 * 微博授权完成回调
	 */
	@Override
	public final void onComplete(Bundle bundle) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
		if (token.isSessionValid()) {
			AppMethods.showToast("授权成功！", true, true);
			Drawable drawable = getResources().getDrawable(R.drawable.setting_binding_weibo_icon_bind);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
			// set to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			weiboIcon.setCompoundDrawables(drawable, null, null, null);
			showBoundState(weiboStatus, weiboBindLayout);
			String weiboToken = token.getToken().toString();
			String sinaId = token.getUid().toString();
			ServiceProvider.bindWeibo(weiboToken, sinaId);
			// The uid is stored as a double. parseDouble throws NumberFormatException on a
			// non-numeric uid, and by then bindWeibo has already been called.
			UserInfo.getInstance().setSinaId(AppInfo.getContext(), Double.parseDouble(sinaId));
		} else {
			AppMethods.showToast("授权失败！", true, true);
		}

	}

	/**
	 * WeiboAuthListener回调其中之二
	 */
	@Override
	public final void onWeiboException(WeiboException e) {
		// An auth error shows the same retry prompt as a cancel.
		showRebindPrompt(weiboStatus);
	}

	/**
	 * 将授权结果交给SsoHandler处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			// SSO authorization returns through onActivityResult, so the result must be forwarded
			// here. ssoHandler stays null until a Weibo bind is started on this screen.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * WeiboAuthListener回调之一
	 */
	@Override
	public final void onCancel() {
		showRebindPrompt(weiboStatus);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renren_bind_layout: {
			// 判断是否已绑定人人帐号
			if (UserInfo.getInstance().hasRenrenId()) {
				// Already bound, so a click does nothing.
				return;
			}
			final RennClient instance = RennClient.getInstance(this);
			// 人人平台初始化配置
			instance.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
			instance.setScope("");
			instance.setTokenType("mac");
			// 设置登录后接口
			instance.setLoginListener(new LoginListener() {
				@Override
				// 登录成功回调
				public void onLoginSuccess() {
					// The id is saved locally before the server call, so later clicks on this row
					// return early.
					UserInfo.getInstance().setRenrenId(AppInfo.getContext(), instance.getUid());
					ServiceProvider.bindRenren(instance.getAccessToken().accessToken.toString(), instance.getUid().toString(),
							null);
					AppMethods.showTip("授权成功");
					Drawable drawable = getResources().getDrawable(R.drawable.setting_binding_renren_icon_bind);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					renrenIcon.setCompoundDrawables(drawable, null, null, null);
					showBoundState(renrenStatus, renrenBindLayout);
				}

				@Override
				// 登录取消回调
				public void onLoginCanceled() {
					showRebindPrompt(renrenStatus);
				}
			});
			// 开始登陆
			instance.login(this);
			break;
		}
		case R.id.weibo_bind_layout: {
			// 判断是否已绑定新浪微博帐号
			if (UserInfo.getInstance().hasSinaId()) {
				return;
			}
			// 开始登录
			if (this != null) {
				WeiboAuth auth = new WeiboAuth(this, ShareUtil.weiboAppKey, "http://www.sina.com", "");
				// Kept in a field so onActivityResult can pass the login result back to this
				// handler.
				ssoHandler = new SsoHandler(this, auth);
				ssoHandler.authorize(this);
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bind_activity);
		renrenBindLayout = (RelativeLayout) findViewById(R.id.renren_bind_layout);
		renrenIcon = (TextView) findViewById(R.id.renren_icon);
		renrenStatus = (TextView) findViewById(R.id.renren_status);
		weiboBindLayout = (RelativeLayout) findViewById(R.id.weibo_bind_layout);
		weiboIcon = (TextView) findViewById(R.id.weibo_icon);
		weiboStatus = (TextView) findViewById(R.id.weibo_status);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setIcon(R.drawable.action_bar_icon);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle(R.string.account_bind);
		}

		Drawable drawable;
		// 处理人人绑定初始化状态
		if (UserInfo.getInstance().hasRenrenId()) {
			drawable = getResources().getDrawable(R.drawable.setting_binding_renren_icon_bind);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			renrenIcon.setCompoundDrawables(drawable, null, null, null);
			showBoundState(renrenStatus, renrenBindLayout);
		} else {
			drawable = getResources().getDrawable(R.drawable.setting_binding_renren_icon_unbind);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			renrenIcon.setCompoundDrawables(drawable, null, null, null);
			renrenStatus.setText("未绑定");
			// Same grey as the bound text, but with alpha 0x66, about 40% opacity.
			renrenStatus.setTextColor(Color.parseColor("#66454545"));
			renrenBindLayout.setOnClickListener(this);
		}
		// 处理微博绑定初始化状态
		if (UserInfo.getInstance().hasSinaId()) {
			drawable = getResources().getDrawable(R.drawable.setting_binding_weibo_icon_bind);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			weiboIcon.setCompoundDrawables(drawable, null, null, null);
			showBoundState(weiboStatus, weiboBindLayout);
		} else {
			drawable = getResources().getDrawable(R.drawable.setting_binding_weibo_icon_unbind);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			weiboIcon.setCompoundDrawables(drawable, null, null, null);
			weiboStatus.setText("未绑定");
			weiboStatus.setTextColor(Color.parseColor("#66454545"));
			weiboBindLayout.setOnClickListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
