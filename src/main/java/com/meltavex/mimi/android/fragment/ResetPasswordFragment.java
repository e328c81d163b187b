package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppMethods;

/**
 * Sets a password for a phone number that a verification code proves: a new account (arg
 * isRegister), a forgotten password, or a change of the signed-in user's password (arg isUpdate).
 */
public class ResetPasswordFragment extends Fragment {

	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private boolean isRegister;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.reset_password_fragment, container, false);
		Bundle args = getArguments();
		boolean isUpdate = args != null && args.getBoolean("isUpdate");
		isRegister = args != null && args.getBoolean("isRegister");
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				isRegister ? R.string.register : isUpdate ? R.string.change_password : R.string.reset_password);
		phoneInput = (EditText) root.findViewById(R.id.reset_phone);
		codeInput = (EditText) root.findViewById(R.id.reset_verify_code);
		passwordInput = (EditText) root.findViewById(R.id.reset_password);
		if (isUpdate) {
			phoneInput.setText(UserInfo.getInstance().getAccount());
		}
		root.findViewById(R.id.reset_get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneInput.getText().toString().trim();
				if (phone.length() == 0) {
					AppMethods.showToast(R.string.please_input_sign_in_account);
					return;
				}
				ServiceProvider.getVerifyCode(phone, new INetResponse() {
					@Override
					public void onResponse(INetRequest request, JsonValue response) {
						if (ServiceError.handleResponseError((JsonObject) response, true)) {
							AppMethods.showToast(R.string.verify_code_sent);
						}
					}
				});
			}
		});
		root.findViewById(R.id.reset_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return root;
	}

	private void submit() {
		final String phone = phoneInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		String code = codeInput.getText().toString().trim();
		if (phone.length() == 0) {
			AppMethods.showToast(R.string.please_input_sign_in_account);
		} else if (password.length() == 0) {
			AppMethods.showToast(R.string.please_input_password);
		} else if (isRegister) {
			ServiceProvider.register(phone, password, new INetResponse() {
				@Override
				public void onResponse(INetRequest request, JsonValue response) {
					JsonObject json = (JsonObject) response;
					if (ServiceError.handleResponseError(json, true) && getActivity() != null) {
						UserInfo.getInstance().setAccount(phone);
						UserInfo.getInstance().setPassword(password);
						UserInfo.saveLoginInfo(getActivity(), json);
						SettingManager.getInstance().setLogin(true);
						MainActivity.startMainActivity(getActivity(), true, null);
					}
				}
			});
		} else if (code.length() == 0) {
			AppMethods.showToast(R.string.please_input_verify_code);
		} else {
			ServiceProvider.resetPassword(phone, password, code, new INetResponse() {
				@Override
				public void onResponse(INetRequest request, JsonValue response) {
					if (ServiceError.handleResponseError((JsonObject) response, true) && getActivity() != null) {
						AppMethods.showToast(R.string.password_set);
						getActivity().finish();
					}
				}
			});
		}
	}
}
