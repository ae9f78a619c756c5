/*
 * Receives the reminder broadcast scheduled by AlarmCtrl, rebuilds a minimal Show from the intent
 * extras and passes it to NotificationCtrl to post the reminder.
 */
package com.welmeren.android.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmeren.android.ctrl.NotificationCtrl;
import com.welmeren.android.model.Product;
import com.welmeren.android.model.Show;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	
	NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String code = intent.getStringExtra("code");
		String title = intent.getStringExtra("title");
		String thumbUrl = intent.getStringExtra("thumbUrl");
		// If the start time extra is missing, the show start falls back to the current time.
		long date_start = intent.getLongExtra("date_start", new Date().getTime());
		
		Show s = new Show(code, title, "", "", "", "", thumbUrl, new Date(date_start), new Date(), new Product[0]);
		NotificationCtrl.fireReminder(context, s);
	}

}
