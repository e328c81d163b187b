/*
 * Shows a file download in the status bar as one notification with a fixed id per listener. The
 * constructor builds an undismissable notification around a custom layout that has a progress bar.
 * Start resets the bar and titles it with the file name, and progress redraws it in 5 percent
 * steps. Finish or error replace that notification under the same id with one from
 * NotificationHelper. Each callback ignores a null info.
 */
package com.meltavex.mimi.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.utils.NotificationHelper;

public class onProgressDownloadListener implements OnFileDownloadListener{
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
    private Notification notification;
    protected Context mContext;
    protected int notificationId;
    /**
     * The last percent drawn. It starts at 0, so a progress report of 0 before any other value is
     * skipped.
     */
    private int lastPercent;

    public onProgressDownloadListener(Context context, int id) {
        this.mContext = context;
        this.notificationId = id;
        notificationManager = (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_download);

        Notification temp = new android.support.v4.app.NotificationCompat.Builder(mContext).getNotification();
        notification = temp;
        notification.icon = R.drawable.download_notify_icon;
        // FLAG_NO_CLEAR keeps the user from dismissing it mid-download, and defaults of 0 turn off
        // sound, vibration and lights so repeated updates stay quiet.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults = 0;
        notification.contentView = remoteViews;
        // The content intent is a broadcast with an empty action, request code 0 and
        // FLAG_UPDATE_CURRENT.
        Intent dummyIntent = new Intent();
        dummyIntent.setAction("");
        dummyIntent.setFlags(0);
        PendingIntent contentIntent = PendingIntent
                .getBroadcast(mContext, 0, dummyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
    }

	public final void onDownloadStart(DownloadBaseInfo info) {
		if (info != null) {
            // A maximum of 100 in determinate mode makes later progress values read as
            // percentages.
            notification.contentView.setProgressBar(R.id.progressbar, 100, 0, false);
            notification.contentView.setTextViewText(R.id.download_file_name,
                    mContext.getString(R.string.download_progress_title,info.name));
            notificationManager.notify(notificationId, notification);
        }
	}

	public final void onDownloadProgress(DownloadBaseInfo info, int percent, int byteCount) {
		 // Only multiples of 5 that differ from the last drawn value trigger a notify, which caps
		 // redraws at about twenty. For example, reports of 3, 5, 5, 7 and 10 redraw at 5 and 10
		 // only.
		 if (info != null && lastPercent != percent) {
	            if(percent % 5 == 0) {
	            	lastPercent = percent;
		            notification.contentView.setProgressBar(R.id.progressbar, 100, percent, false);
		            notificationManager.notify(notificationId, notification);
	            }
	        }
	}

	public void onDownloadFinish(DownloadBaseInfo info, String v) {
		if (info!=null) {
			@SuppressWarnings("deprecation")
			NotificationHelper helper=new NotificationHelper(mContext);
			// Reusing notificationId replaces the progress notification instead of adding a second
			// one. The title is the file name, and both text arguments carry the finished message.
			helper.showNotification(notificationId, R.drawable.download_notify_icon, R.drawable.download_notify_large_icon, info.name, 
					mContext.getResources().getString(R.string.download_finished),
					mContext.getResources().getString(R.string.download_finished), true, false, new Intent(), 257);
		}
	}

	public final void onDownloadError(DownloadBaseInfo info) {
		if (info!=null) {
			@SuppressWarnings("deprecation")
			NotificationHelper helper=new NotificationHelper(mContext);
			// Replaces the progress notification in the same way as on finish, but with the
			// failure message.
			helper.showNotification(notificationId, R.drawable.download_notify_icon, R.drawable.download_notify_large_icon, info.name, 
					mContext.getResources().getString(R.string.download_failed),
					mContext.getResources().getString(R.string.download_failed), true, false, new Intent(), 257);
		}
	}
}
