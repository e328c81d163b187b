/*
 * Screen that links or unlinks the user's Renren or Weibo account, chosen by an int extra set
 * through start(). onCreate reads that extra and fills the icon, texts and button label from
 * UserInfo's bound flags. From then on, the button label decides in onClick whether a click binds
 * or unbinds. Renren binding goes through RennClient's login listener and then
 * ServiceProvider.bindRenren, whose reply reaches responseListener. Weibo binding goes through
 * SsoHandler, which needs onActivityResult to forward results so the WeiboAuthListener callbacks
 * fire. Each path that changes the link updates UserInfo and sends the bind.ui.change broadcast,
 * and the success paths also finish the activity.
 */
package com.meltavex.mimi.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renn.rennsdk.RennClient;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mimi.android.view.SlipButton;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class BindHubActivity extends BaseFragmentActivity implements
		View.OnClickListener, WeiboAuthListener {

	private ImageView iconImage;
	private TextView titleText;
	private TextView descriptionText;
	TextView statusText;

	private static String BIND_TYPE_KEY = "bind_type";
	public static int TYPE_WEIBO = 0x01;
	public static int TYPE_RENREN = 0x02;

	/**
	 * Holds TYPE_WEIBO or TYPE_RENREN; every branch compares against just these two, so any other
	 * value leaves the texts, menu and clicks unhandled.
	 */
	int bindType;
	
	private Context context;

	Button bindButton;

	private SlipButton slipButton;

	/**
	 * Created on the first Weibo bind and kept, because onActivityResult must hand the SSO result
	 * to this same instance.
	 */
	private SsoHandler ssoHandler;

	private String actionTitle;

	/**
	 * The button stays disabled until one of the two login listener callbacks re-enables it, so
	 * the button can't start a second login meanwhile.
	 */
	private void bindRenren() {
		bindButton.setEnabled(false);
		final RennClient client = RennClient.getInstance(this);
		client.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET_KEY");
		client.setScope("");
		client.setTokenType("mac");
		client.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				bindButton.setEnabled(true);
				UserInfo.getInstance().setRenrenUid(AppInfo.getContext(),
						client.getUid().longValue());
				ServiceProvider.bindRenren(client.getAccessToken().accessToken
						.toString(), client.getUid().toString(),
						responseListener);
				AppMethods.toast("授权成功");
				statusText.setText("已绑定人人");
				bindButton.setText("解绑人人");
				sendBroadcast(new Intent("com.meltavex.mobile.android.bind.ui.change"));
				finish();
			}

			@Override
			public void onLoginCanceled() {
				bindButton.setEnabled(true);
				AppMethods.toast("绑定失败，请稍后再试！");
			}
		});
		client.login(this);
	}

	/**
	 * On success, each entry of the circles array is saved through AccountDao by id and name, and
	 * both circle broadcasts go out once per entry, so three circles send six broadcasts.
	 */
	INetResponse responseListener = new INetResponse() {

		@Override
		public final void onResponse(INetRequest request, JsonValue response) {
			if (ServiceError.isSuccess((JsonObject) response, false)) {

				if (response instanceof JsonObject) {
					JsonObject jso = (JsonObject) response;
					JsonArray array = jso.getJsonArray("circles");
					for (int i = 0; i < array.size(); i++) {
						JsonObject obj = (JsonObject) array.get(i);
						long id = obj.getLong("id");
						String circle_name = obj.getString("name");
						AccountDao.saveCircle(BindHubActivity.this, id, circle_name);
						sendBroadcast(new Intent(
								"com.meltavex.mimi.android.circle_bindrr"));
						sendBroadcast(new Intent(
								"com.meltavex.mimi.android.circle_bind"));
					}
				}
			}
		}
	};

	/**
	 * The reply is handled in a Runnable posted to AppInfo's handler, which is where the button,
	 * UserInfo and the broadcast are touched.
	 */
	final void unbindRenren() {
		bindButton.setEnabled(false);
		ServiceProvider.unbindRenren(new INetResponse() {

			@Override
			public final void onResponse(INetRequest iNetRequest,
					JsonValue jsonValue) {
				final JsonObject response = (JsonObject) jsonValue;

				AppInfo.getHandler().post(new Runnable() {

					@Override
					public void run() {
						// Success clears the stored uid to 0 and finishes; error code 2 also
						// clears it and resets the label but keeps the screen open; on every
						// outcome the button is re-enabled and bind.ui.change is sent.
						if (ServiceError.isSuccess(response, true)) {
							bindButton.setText("绑定人人");
							UserInfo.getInstance().setRenrenUid(AppInfo.getContext(), 0L);
							AppMethods.toast("解绑成功");
							finish();
						}
						if (ServiceError.getErrorCode(response) == 2) {
							UserInfo.getInstance().setRenrenUid(AppInfo.getContext(), 0L);
							bindButton.setText("绑定人人");
						}
						bindButton.setEnabled(true);
						sendBroadcast(new Intent("com.meltavex.mobile.android.bind.ui.change"));
					}
				});

			}
		});
	}

	/**
	 * The result comes back through onActivityResult into onComplete, onCancel or
	 * onWeiboException, and each of these re-enables the button.
	 */
	private void bindWeibo() {
		bindButton.setEnabled(false);
		WeiboAuth weiboAuth = new WeiboAuth(this, ShareUtil.weiboAppKey,
				"http://www.sina.com", "");
		if (ssoHandler == null) {
			ssoHandler = new SsoHandler(this, weiboAuth);
		}
		ssoHandler.authorize(this);
	}

	/**
	 * Same flow as unbindRenren, except success and error code 2 are exclusive cases and the Weibo
	 * uid is reset to 0.0.
	 */
	final void unbindWeibo() {
		bindButton.setEnabled(false);
		ServiceProvider.unbindWeibo(new INetResponse() {

			@Override
			public final void onResponse(INetRequest iNetRequest,
					JsonValue jsonValue) {
				final JsonObject response = (JsonObject) jsonValue;
				AppInfo.getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (ServiceError.isSuccess(response, true)) {
							bindButton.setText("绑定微博");
							UserInfo.getInstance().setWeiboUid(AppInfo.getContext(), 0.0);
							AppMethods.toast("解绑成功");
							finish();
						} else if (ServiceError.getErrorCode(response) == 2) {
							bindButton.setText("绑定微博");
							UserInfo.getInstance().setWeiboUid(AppInfo.getContext(), 0.0);
						}
						bindButton.setEnabled(true);
						sendBroadcast(new Intent("com.meltavex.mobile.android.bind.ui.change"));
					}
				});
			}
		});
	}

	/**
	 * Pass TYPE_WEIBO or TYPE_RENREN; it travels as the bind_type extra that onCreate reads back.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, BindHubActivity.class);
		intent.putExtra(BIND_TYPE_KEY, type);
		context.startActivity(intent);
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		bindButton.setEnabled(true);
		AppMethods.showToast("绑定失败，请稍后再试！", true, true);
	}

	@Override
	public final void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		if (token.kz()) {
			AppMethods.showToast("授权成功！", true, true);
			String uid = token.fN().toString();
			String access_token = token.kA().toString();
			statusText.setText("已绑定微博");
			bindButton.setText("解绑微博");
			bindButton.setEnabled(true);
			ServiceProvider.bindWeibo(uid, access_token);
			UserInfo.getInstance().setWeiboUid(AppInfo.getContext(),
					Double.parseDouble(access_token));
			sendBroadcast(new Intent("com.meltavex.mobile.android.bind.ui.change"));
			finish();
		} else {
			bindButton.setEnabled(true);
			AppMethods.showToast("授权失败！", true, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Until bindWeibo has run, ssoHandler is null and results go only to super.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCancel() {
		bindButton.setEnabled(true);
		AppMethods.showToast("绑定失败，请稍后再试！", true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_button:
			if (bindType == TYPE_RENREN) {
				if (bindButton.getText().equals("绑定人人")) {
					bindRenren();
				} else if (bindButton.getText().equals("解绑人人")) {
					unbindRenren();
				}
			} else if (bindType == TYPE_WEIBO) {
				if (bindButton.getText().equals("绑定微博")) {
					bindWeibo();
				} else if (bindButton.getText().equals("解绑微博")) {
					unbindWeibo();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_activity);
		context = this;
		// A missing extra yields -1 and closes the screen, though finish() only schedules closing,
		// so the setup below still runs.
		bindType = getIntent().getIntExtra(BIND_TYPE_KEY, -1);
		if (bindType <= 0) {
			finish();
		}

		if (bindType == TYPE_RENREN) {
			actionTitle = "绑定人人";
		} else if (bindType == TYPE_WEIBO) {
			actionTitle = "绑定微博";
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(actionTitle);

		bindButton = (Button) findViewById(R.id.bind_button);
		iconImage = (ImageView) findViewById(R.id.bind_icon);
		statusText = (TextView) findViewById(R.id.bind_item_title);
		slipButton = (SlipButton) findViewById(R.id.bind_switch);
		slipButton.setChecked(true);
		titleText = (TextView) findViewById(R.id.bind_intro_title);
		descriptionText = (TextView) findViewById(R.id.bind_intro_description);
		if (bindType == TYPE_RENREN) {
			iconImage.setImageResource(R.drawable.bind_renren_icon);
			titleText.setText(getResources().getText(R.string.bind_renren));
			descriptionText.setText(getResources().getText(R.string.renren_summary));
		} else if (bindType == TYPE_WEIBO) {
			iconImage.setImageResource(R.drawable.bind_weibo_icon);
			titleText.setText(getResources().getText(R.string.bind_weibo));
			descriptionText.setText(getResources().getText(R.string.weibo_summary));
		}
		
		bindButton.setOnClickListener(this);

		if (bindType == TYPE_RENREN) {
			if (UserInfo.getInstance().isRenrenBound()) {
				statusText.setText("已绑定人人");
				bindButton.setText("解绑人人");
			} else {
				statusText.setText("未绑定人人");
				bindButton.setText("绑定人人");
			}
		} else if (bindType == TYPE_WEIBO) {
			if (UserInfo.getInstance().isWeiboBound()) {
				statusText.setText("已绑定微博");
				bindButton.setText("解绑微博");
			} else {
				statusText.setText("未绑定微博");
				bindButton.setText("绑定微博");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 if(bindType == TYPE_RENREN){
			 if(UserInfo.getInstance().isRenrenBound()){
				 getMenuInflater().inflate(R.menu.group_authorize_cancel, menu);
			 }else{
				 getMenuInflater().inflate(R.menu.group_authorize_grant, menu);
			}
		}else if(bindType == TYPE_WEIBO){
			if(UserInfo.getInstance().isWeiboBound()){
				getMenuInflater().inflate(R.menu.group_authorize_cancel, menu);
			}else{
				getMenuInflater().inflate(R.menu.group_authorize_grant, menu);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean handleResult = true;
		if (id == android.R.id.home) {
			finish();
		} else {
			if(id == R.id.action_authorize_cancel){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("取消关联之后将看不到好友发布的BiBi，确认取消？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if(bindType == TYPE_RENREN){
											unbindRenren();
										}else if(bindType == TYPE_WEIBO){
											unbindWeibo();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										
									}
								});
						AlertDialog dialog = builder.create();
						// Back can't dismiss the dialog, but an outside touch does, which like the
						// negative button leaves the binding unchanged.
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
			}
			
			if(id == R.id.action_authorize_grant){
				if(bindType == TYPE_RENREN){
					bindRenren();
				}else if(bindType == TYPE_WEIBO){
					bindWeibo();
				}
			}
			
			handleResult = super.onOptionsItemSelected(item);
		}
		
		return handleResult;
	}

}
