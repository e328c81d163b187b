/*
 * On confirming the forced-update prompt, clears UserInfo's updateRequired flag and opens
 * MainActivity. From then on, promptRequiredUpdate returns false until an update reply of type 2
 * sets the flag again.
 */
package com.meltavex.mimi.android.utils;

import com.meltavex.mimi.android.activity.MainActivity;

class UpdateRequiredConfirmRunnable implements Runnable {
	
	private UpdateRequiredConfirmListener listener;
	
	UpdateRequiredConfirmRunnable(UpdateRequiredConfirmListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.userInfo.setUpdateRequired(false);
		MainActivity.startMainActivity(listener.context);
	}
}
