/*
 * Creates and shows the forced-update prompt built by UserInfo.promptRequiredUpdate,
 * non-cancelable, so it is closed only through its OK or Cancel button.
 */
package com.meltavex.mimi.android.utils;

import android.app.AlertDialog;

class UpdateRequiredDialogRunnable implements Runnable {
	
	
	private AlertDialog.Builder builder;
	
	UpdateRequiredDialogRunnable(UserInfo userInfo,AlertDialog.Builder builder) {
		this.builder = builder;
	}

		public void run() {
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

}
