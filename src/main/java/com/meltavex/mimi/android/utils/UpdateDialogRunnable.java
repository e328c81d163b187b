/*
 * Creates and shows the update dialog from a builder prepared by UserInfo.showUpdateDialog,
 * non-cancelable so that back presses and outside touches cannot close it.
 */
package com.meltavex.mimi.android.utils;

import android.app.AlertDialog;

class UpdateDialogRunnable implements Runnable {

	private AlertDialog.Builder builder;

	UpdateDialogRunnable(UserInfo userInfo, AlertDialog.Builder builder) {
		this.builder = builder;
	}

	public void run() {
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
