/*
 * Positive-button handler for the forced-update prompt. It posts an UpdateRequiredConfirmRunnable
 * on the host activity's UI thread, and that runnable reads userInfo and context through the
 * package-visible fields here.
 */
package com.meltavex.mimi.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class UpdateRequiredConfirmListener implements DialogInterface.OnClickListener {
	
	final UserInfo userInfo;
	
	private Activity activity;
	
	final Context context;
	
	UpdateRequiredConfirmListener(UserInfo userInfo,Activity activity, Context context){
		this.userInfo = userInfo;
		this.activity = activity;
		this.context = context;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		activity.runOnUiThread(new UpdateRequiredConfirmRunnable(this));
	}
}
