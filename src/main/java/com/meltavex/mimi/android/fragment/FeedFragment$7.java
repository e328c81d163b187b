/*
 * Positive button of the contacts-upload permission dialog. It sets the user flag and starts
 * ReadContactsService with FROM set to FROM_FEED, which is the tag FeedFragment$1 checks before
 * acting on an upload-over broadcast. It also starts ContactObserverService marked as a manual
 * start.
 */
package com.meltavex.mimi.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltavex.mimi.android.service.ContactObserverService;
import com.meltavex.mimi.android.utils.ReadContactsService;
import com.meltavex.mimi.android.utils.SettingManager;

class FeedFragment$7 implements android.content.DialogInterface.OnClickListener {
    private FeedFragment fragment;

    FeedFragment$7(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingManager.getInstance().enableUserFlag(true);
        Intent intent = new Intent(fragment.getActivity(), ReadContactsService.class);
        intent.putExtra("FROM", "FROM_FEED");
        fragment.getActivity().startService(intent);
        Intent serviceIntent = new Intent(fragment.getActivity(), ContactObserverService.class);
        serviceIntent.putExtra("is_manual_start", true);
        fragment.getActivity().startService(serviceIntent);
    }
}
