/*
 * Negative-button handler for the forced-update prompt; it leaves updateRequired set, so later
 * promptRequiredUpdate calls show the prompt again.
 */
package com.meltavex.mimi.android.utils;

import android.content.DialogInterface;

class UpdateRequiredCancelListener implements DialogInterface.OnClickListener {
	UpdateRequiredCancelListener(UserInfo userInfo) {
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
