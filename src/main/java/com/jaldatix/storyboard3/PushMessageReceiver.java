/*
 * onReceive checks the setup flag, fills the title from the message or from the app name, and
 * posts a notification whose tap launches the app's launcher activity.
 */
package com.jaldatix.storyboard3;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.pushnotification.PushController;

/**
 * Receives the push message that GCMIntentService hands on to the app and shows it as a
 * notification that opens the app, when the publisher's setup has notifications on.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CoreSetup setup = Core.getInstance().getCoreSetup();
		// When notifications are off, the extras are never read.
		if (!setup.isNotification()) {
			return;
		}
		String message = intent.getStringExtra(PushController.EXTRA_MESSAGE);
		String title = intent.getStringExtra(PushController.EXTRA_TITLE);
		// A missing or empty title falls back to the app name.
		if (title == null || title.isEmpty()) {
			title = setup.getCurrentAppName();
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(Core.getInstance().getNotificationIcon())
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pIntent)
				.setAutoCancel(true);
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another.
		notificationmanager.notify(1, builder.build());
	}
}
