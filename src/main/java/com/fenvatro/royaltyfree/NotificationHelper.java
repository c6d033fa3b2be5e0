/*
 * Posts and updates a progress notification for one download per helper instance.
 * createNotification must run first: it picks the ID and creates the builder and manager that
 * progressUpdate, completed and failed reuse. Those later calls therefore all act on that same
 * notification.
 */
package com.fenvatro.royaltyfree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class NotificationHelper {
	private NotificationCompat.Builder mBuilder;
	// Sets an ID for the notification, so it can be updated
	private int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private Context mContext;
	public NotificationHelper(Context context){
		mContext = context;
	}
	public void createNotification(String value, int downloadType){
		Random rand = new Random(); 
		// A new random ID in 0..999 is drawn on each call, so separate helpers usually post
		// separate notifications, though two can draw the same number.
		NOTIFICATION_ID = rand.nextInt(1000);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens OnlineMain, using the static OnlineMain.activity as
		// context, so that activity must have been created first.
		Intent notificationIntent = new Intent(OnlineMain.activity, OnlineMain.class);
		PendingIntent contentIntent = PendingIntent.getActivity(OnlineMain.activity, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(value)
		.setContentText("Download in progress")
		.setOngoing(true).
		setContentIntent(contentIntent);
		
		// Type 2 gets the download icon; any other value gets the play icon.
		if(downloadType==2)
			mBuilder.setSmallIcon(R.drawable.download_notification);
		else
			mBuilder.setSmallIcon(R.drawable.ic_media_play);
			
		// Starts as a determinate bar at 0 of 100.
		mBuilder.setProgress(100, 0, false);
		// Issues the notification
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * The percentage is expected in 0..100, matching the max of 100 set in createNotification.
	 */
	public void progressUpdate(int percentageComplete){
			// Sets the progress indicator to a max value, the
			// current completion percentage, and "determinate"
			// state

			mBuilder.setProgress(100, percentageComplete, false);
			// Updates the progress bar
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	public void completed(){
		
		// Cancels, then reposts with ongoing set to false so the user can dismiss it; a max of
		// zero removes the bar.
		mNotificationManager.cancel(NOTIFICATION_ID);
		mBuilder.setContentText("Download complete")
				// Removes the progress bar
				.setOngoing(false)
				.setProgress(0, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
	}

	/**
	 * Unlike completed, this updates the notification in place without cancelling it first.
	 */
	public void failed(){
		mBuilder.setContentText("Download failed")
				.setOngoing(false)
				.setProgress(0, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
