/*
 * Sets or clears a reminder for a Show: schedules or cancels its alarm, posts the matching
 * notification, then records or drops the show in a map keyed by its code.
 */
package com.welmeren.android.ctrl;

import android.content.Context;

import com.welmeren.android.model.Show;

import java.util.HashMap;

public class ReminderCtrl {

    /**
     * Static and in memory only, so isReminder forgets every show when the process ends; a second
     * show with the same code replaces the first.
     */
    private static HashMap<String, Show> showReminders = new HashMap<String, Show>();

    public static void setReminder(Context context, Show show) {
        AlarmCtrl.setAlarm(context, show);
        NotificationCtrl.setReminder(context, show);
        ReminderCtrl.saveReminder(show);
    }

    public static void unsetReminder(Context context, Show show) {
        AlarmCtrl.unsetAlarm(context, show);
        NotificationCtrl.unsetReminder(context, show);
        ReminderCtrl.removeReminder(show);
    }

    public static void saveReminder(Show show) {
        ReminderCtrl.showReminders.put(show.getCode(), show);
    }

    public static void removeReminder(Show show) {
        ReminderCtrl.showReminders.remove(show.getCode());
    }

    public static boolean isReminder(Show show) {
        return ReminderCtrl.showReminders.containsKey(show.getCode());
    }

}
