/*
 * Static helpers for the login screens: they show and dismiss dialogs on the UI thread, screen
 * account input for Chinese characters, check phone numbers and build a loading dialog. The dialog
 * helpers cast the context to Activity to post onto its UI thread. A dialog from
 * createLoadingDialog is meant to be passed to showDialog and dismissDialog.
 */
package com.meltavex.mimi.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

import java.util.regex.Pattern;

/**
 * 通用方法类
 * 
 *
 */
public class CommonMethods {
    /**
     * 显示对话框
     * 
     * @param context
     * @param mCustomDialog
     */
	public static void showDialog(Context context, final Dialog mCustomDialog) {
		// A non-null context that is not an Activity makes the cast throw ClassCastException; a
		// null context does nothing.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable()  {
				
				@Override
				public void run() {
					if (mCustomDialog != null) {
						mCustomDialog.show();
					}
				}

			});
		}
	}

	
	/**
	 * A null string throws NullPointerException and an empty one returns false. Each char is
	 * tested alone against the CJK Unified Ideographs from U+4E00 to U+9FA5, so Chinese
	 * punctuation is not counted.
	 */
	public static boolean containsChinese(String s) {
        boolean found = false;
        for (int i = 0; i < s.length(); i++) {
            String character = String.valueOf(s.charAt(i));
            
            if (character.matches("[\u4E00-\u9FA5]")) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Input holding Chinese characters is refused as an account or password.
     */
    public static boolean isInvalidInput(String s) {
        return containsChinese(s);
    }

    /**
     * 删除Dialog
     * 
     * @param context
     * @param mCustomDialog
     */
    public static void dismissDialog(Context context, final Dialog mCustomDialog) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCustomDialog != null) {
                        mCustomDialog.dismiss();
                    }
                }
            });
        }
    }
    
    /**
     * 验证手机号码
     * 
     * @param phone
     * @return
     */
    public static boolean isValidPhoneNumber(String phone) {
    	boolean isValid = false;
		// Accepts exactly 11 characters, the first '1' and all digits: "12345678901" passes, while
		// "1234567890a" and a 10-digit string fail.
		if (phone != null && phone.length() == 11) {
			if (phone.charAt(0) == '1') {
				if (!TextUtils.isEmpty(phone) && Pattern.compile("[0-9]*").matcher(phone).matches()) {
					isValid = true;
				}
			}
		}
		return isValid;
    }
    
    /**
	 * 创建自定义的加载dialog
	 * 
	 * @param context
	 *            上下文对象
	 * @param message
	 *            显示的文字
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 得到加载view
		View v = inflater.inflate(R.layout.layout_loading_dialog, null);
		// 加载布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// 提示文字的TextView
		TextView tvMsg = (TextView) v.findViewById(R.id.tipTextView);
		// 设置tv的text，也就是提示文字
		tvMsg.setText(message);

		// 创建自定义样式的dialog
		Dialog loadingDialog = new Dialog(context, R.style.custom_dialog);
		// 设置是否可以按返回键取消
		loadingDialog.setCancelable(true);
		// 设置布局
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;

	}
    

}
