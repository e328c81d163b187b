/*
 * Negative-button handler for the optional update dialog; it does nothing, so the AlertDialog's
 * own dismissal is the only effect.
 */
package com.meltavex.mimi.android.utils;

import android.content.DialogInterface;

class UpdateCancelClickListener implements DialogInterface.OnClickListener {
	UpdateCancelClickListener(UserInfo userInfo) {
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
