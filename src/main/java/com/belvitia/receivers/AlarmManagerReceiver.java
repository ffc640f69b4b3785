/*
 * Schedules a roughly daily wakeup broadcast and, on each one, runs a full scan if the user
 * enabled the current weekday. setAlarm and cancelAlarm build equal broadcast PendingIntents
 * (request code 0, no extras), so cancelAlarm removes what setAlarm registered. onReceive checks
 * the weekday flag, then runs EScannerTask with a listener that updates one ongoing progress
 * notification and collects the threats reported. When the scan finishes, the notification is
 * removed if nothing was found, or turned into a tappable summary that opens ThreatsActivity with
 * the collected list.
 */
package com.belvitia.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.belvitia.R;
import com.belvitia.ThreatsActivity;
import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.OnScanEventListener;
import com.belvitia.classes.ThreatsFound;
import com.belvitia.tasks.EScannerTask;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmManagerReceiver extends BroadcastReceiver
{

	/**
	 * Belongs to this receiver instance; onRefreshEvent sets it and onFinishEvent reads it to
	 * choose between removing and updating the notification.
	 */
	private boolean threatDetected = false;

	public static void setAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AlarmManagerReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		// Cancelling first makes repeated calls replace the schedule rather than add a second one.
		alarmManager.cancel(pendingIntent);

		// First fires about a day from now, then about daily; ELAPSED_REALTIME_WAKEUP counts time
		// asleep and wakes the device, and the inexact variant lets the system shift delivery.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() +
						AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Builds an intent equal to setAlarm's, so getBroadcast returns a matching PendingIntent to
	 * cancel.
	 */
	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmManagerReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppPrefs appPrefs = new AppPrefs(context);
		Calendar scheduledScan = Calendar.getInstance();
		// Keys run Monday to Sunday as frequencyDay1 to frequencyDay7, so a Sunday broadcast only
		// scans when frequencyDay7 is true; every flag defaults to false.
		int day = scheduledScan.get(Calendar.DAY_OF_WEEK);

		boolean startTask = false;

		if(day == Calendar.MONDAY && appPrefs.getBoolean("frequencyDay1",false))
			startTask = true;

		if(day == Calendar.TUESDAY && appPrefs.getBoolean("frequencyDay2",false))
			startTask = true;

		if(day == Calendar.WEDNESDAY && appPrefs.getBoolean("frequencyDay3",false))
			startTask = true;

		if(day == Calendar.THURSDAY && appPrefs.getBoolean("frequencyDay4",false))
			startTask = true;

		if(day == Calendar.FRIDAY && appPrefs.getBoolean("frequencyDay5",false))
			startTask = true;

		if(day == Calendar.SATURDAY && appPrefs.getBoolean("frequencyDay6",false))
			startTask = true;

		if(day == Calendar.SUNDAY && appPrefs.getBoolean("frequencyDay7",false))
			startTask = true;

		if(startTask)
		{
			// Each scheduled scan takes a fresh notification id: a stored 4 means this scan uses 4
			// and saves 5 below.
			final int id = appPrefs.getInteger("notificationLastID", 0);
			final NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setContentTitle("Baboon Antivirus")
							.setContentText(context.getResources().getString(R.string.text_scheduled_scan))
							.setOngoing(true)
							.setSmallIcon(R.mipmap.ic_launcher_transparent)
							.setColor(context.getResources().getColor(R.color.active_scan_ok));

			final NotificationManager notificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			final ArrayList<ThreatsFound> threatsArray = new ArrayList<ThreatsFound>();

			EScannerTask eScannerTask = new EScannerTask(context);
			eScannerTask.setListener(new OnScanEventListener()
			{
				@Override
				public void onStartEvent(){

				}

				@Override
				public void onRefreshEvent(String scannedTotal, String threatsFound,
										   String progress, boolean lastIsVirus, String packageName, String threatName, Drawable icon){
					// progress is parsed with Integer.valueOf and drawn against a maximum of 100.
					mBuilder.setProgress(100, Integer.valueOf(progress), false);
					notificationManager.notify(id, mBuilder.build());
					if(lastIsVirus){
						ThreatsFound threat = new ThreatsFound();
						threat.setName(threatName);
						threat.setType(true);
						threat.setP(packageName);
						threatsArray.add(threat);
						threatDetected = true;
					}
				}

				@Override
				public void onFinishEvent(){
					if(!threatDetected){
						notificationManager.cancel(id);
					}else{
						// A zero maximum removes the progress bar; the notification also becomes
						// dismissable.
						mBuilder.setProgress(0, 0, false);
						mBuilder.setOngoing(false);
						Intent resultIntent = new Intent(context, ThreatsActivity.class);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						resultIntent.putExtra("packages", threatsArray);
						// Using the notification id as request code keeps each summary's
						// PendingIntent separate, since with flags 0 a matching existing one would
						// be reused with its old extras.
						PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, 0);
						mBuilder.setContentText(context.getResources().getString(R.string.text_threats_found) + " " + threatsArray.size())
								.setColor(context.getResources().getColor(R.color.active_scan_threat));
						mBuilder.setContentIntent(resultPendingIntent);
						notificationManager.notify(id, mBuilder.build());
					}
				}
			});
			// The scan runs asynchronously, so the id increment below happens right away, not
			// after the scan ends.
			eScannerTask.execute();
			appPrefs.putInteger("notificationLastID", id + 1);
		}
	}
}
