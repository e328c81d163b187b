/*
 * Shows a sign-in form as a dialog and starts login from it. The country-code text opens a country
 * picker, and the forgot-password button opens the reset screen. Tapping sign in checks the
 * inputs, saves the account and password in the UserInfo singleton, switches the dialog to its
 * loading state and calls ServiceProvider.login. That call passes whatever listener
 * setStatusListener last stored, which is null if it was never called. Outside code uses
 * setCountryCode to update the shown code and setLoading(false) to bring the form back.
 */
package com.meltavex.mimi.android.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.ResetPasswordFragment;
import com.meltavex.mimi.android.fragment.country.CountryFragment;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppMethods;

public class SignInDialog extends Dialog {
	private Button signInButton;
	private Button forgotPasswordButton;
	private ProgressBar progressBar;

	EditText accountInput;
	EditText passwordInput;

	private View loginForm;
	TextView countryCodeText;

	/**
	 * Read only when sign in is tapped, so a listener set after the dialog is built still takes
	 * effect.
	 */
	LoginStatusListener statusListener;

	public SignInDialog(Context context) {
		super(context, R.style.mm_dialog);
		setContentView(R.layout.signin_dialog_view);

		accountInput = (EditText) findViewById(R.id.phone_or_email_edit);
		passwordInput = (EditText) findViewById(R.id.password_edit);

		if (AppMethods.checkSdkVersion(Build.VERSION_CODES.HONEYCOMB)) {
			accountInput.setGravity(Gravity.CENTER);
			passwordInput.setGravity(Gravity.CENTER);
		}
		signInButton = (Button) findViewById(R.id.signin_button);
		forgotPasswordButton = (Button) findViewById(R.id.forgot_password);

		progressBar = (ProgressBar) findViewById(R.id.login_progress);

		loginForm = findViewById(R.id.login_form);

		countryCodeText = (TextView) findViewById(R.id.country_code_text);
		countryCodeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Tells CountryFragment it was opened from sign-in; nothing in this dialog reads a
				// result back, so a chosen code arrives only through setCountryCode.
				bundle.putString("usage", "signin");
				TerminalActivity.show(getContext(), CountryFragment.class, bundle);
			}
		});

		// This button opens the reset-password screen. Login is started by signInButton below.
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Methods.openFragment(getContext(), ResetPasswordFragment.class, null, true);
			}
		});
		signInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Hides the keyboard before validating so toasts and the progress bar are not
				// covered; getCurrentFocus is null when no view has focus, so the check is needed.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) (getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Only the account is trimmed, so spaces typed in a password are sent as entered.
				final String account = accountInput.getText().toString().trim();
				final String password = passwordInput.getText().toString();

				// Each check shows one toast and stops at the first failure; for example, an
				// account of "  " trims to "" and is caught here or, failing that, by the length
				// check below.
				if (CommonMethods.isInvalidInput(account)) {
					AppMethods.showToast(getContext().getResources().getString(R.string.please_input_phone_or_email_hint), true, true);
				}

				else if (CommonMethods.isInvalidInput(password)) {
					AppMethods.showToast(getContext().getResources().getString(R.string.please_input_password_hint), true, true);
				} else if (account == null || account.length() == 0) {

					AppMethods.showToast(getContext().getResources().getString(R.string.please_input_sign_in_account), true, true);
				} else if (password == null || password.length() == 0) {
					AppMethods.showToast(getContext().getResources().getString(R.string.please_input_password), true, true);
				}

				else {
					// 本地保存账号密码
					UserInfo.getInstance().setAccount(account);
					UserInfo.getInstance().setPassword(password);
					// Nothing in this class calls setLoading(false), so the form stays hidden
					// until the listener's owner restores it.
					setLoading(true);
					// The country code is sent as displayed, with its "+" once setCountryCode has
					// run, such as "+44".
					ServiceProvider.login(UserInfo.getInstance().getAccount(), UserInfo.getInstance().getPassword(), statusListener, countryCodeText.getText().toString());
				}

			}

		});

	}

	/**
	 * Exactly one of the progress bar and the form is visible after each call.
	 */
	public final void setLoading(boolean isLoading) {
		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			loginForm.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			loginForm.setVisibility(View.VISIBLE);
		}
	}

	public final void setStatusListener(LoginStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * For example, a code of "86" is shown as "+86", and that text is what login sends.
	 */
	public final void setCountryCode(String code) {
		countryCodeText.setText("+" + code);
	}
}
