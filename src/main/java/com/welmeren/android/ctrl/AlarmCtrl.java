/*
 * Schedules and cancels a wake-up alarm that fires shortly before a show starts, and delivers the
 * show's details to AlarmReceiver as intent extras.
 */
package com.welmeren.android.ctrl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmeren.android.alarm.AlarmReceiver;
import com.welmeren.android.model.Show;

public class AlarmCtrl {

	public static final int CODE_SHOW_REMINDER = 10001;

	/**
	 * The alarm fires this many milliseconds early: a start of 1,000,000 ms gives a trigger time
	 * of 970,000 ms.
	 */
	public static final int OFFSET_SHOW_START_MILLIS = 30 * 1000;		// 30 seconds

	public static void setAlarm(Context c, Show s) {
		PendingIntent pendingIntent = getAlarmIntent(c, s);

		long time = s.getDateStart().getTime() - OFFSET_SHOW_START_MILLIS;

		// RTC_WAKEUP measures wall-clock time and wakes the device if it is asleep.
		getAlarmManager(c).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	public static void unsetAlarm(final Context context, final Show s) {
		PendingIntent pendingIntent = getAlarmIntent(context, s);
		// Cancelling matches on component, request code and the show's data URI, not on extras.
		getAlarmManager(context).cancel(pendingIntent);
	}

	private static PendingIntent getAlarmIntent(Context context, final Show s) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The show's own data URI keeps one pending intent, and so one alarm, per show.
		intent.setData(Uri.fromParts("show", s.getCode(), null));
		intent.putExtra("code", s.getCode());
		intent.putExtra("title", s.getTitle());
		intent.putExtra("thumbUrl", s.getThumbUrl());
		intent.putExtra("date_start", s.getDateStart().getTime());

		// Request code 0 is shared by all shows. FLAG_ONE_SHOT lets this pending intent be sent
		// only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

}
