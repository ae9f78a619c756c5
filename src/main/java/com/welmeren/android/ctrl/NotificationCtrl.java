/*
 * Builds and posts the app's reminder notifications for a Show through the system
 * NotificationManager. setReminder and unsetReminder share getOperationNotification, which fills a
 * custom RemoteViews layout with a thumbnail, title, message and optional time, and opens
 * TabHostActivity when tapped. fireReminder builds its own notification from the same layout,
 * opens the intent from ActivityCtrl.getWatchLiveIntent instead, and asks for lights and repeating
 * sound. All three post under the tag s.getCode() with id CODE_REMINDER, so for one show each new
 * notification replaces whichever of the three was shown before.
 */
package com.welmeren.android.ctrl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RemoteViews;

import com.welmeren.android.activity.TabHostActivity;
import com.welmeren.android.cc.R;
import com.welmeren.android.model.Show;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.FormatUtil;

import java.util.Date;

public class NotificationCtrl {

    /**
     * Fixed notification id; paired with the show code as the tag, it gives each show a single
     * notification slot.
     */
    private static final int CODE_REMINDER = 1900;

    public static void setReminder(Context context, Show s) {
        int icon = android.R.drawable.ic_lock_idle_alarm;
        String ticker = context.getString(R.string.notification_remind_set_ticker);
        String title = context.getString(R.string.notification_remind_set_title, s.getTitle());
        String thumbUrl = s.getThumbUrl();
        String message = context.getString(R.string.notification_remind_set_message);
        // The show start time is the notification timestamp and, being non-zero, also fills the
        // time text in the layout.
        long when = s.getDateStart().getTime();

        Notification not = getOperationNotification(context, title, message, thumbUrl, icon, ticker, when);
        getNotificationManager(context).notify(s.getCode(), CODE_REMINDER, not);
    }

    public static void unsetReminder(Context context, Show s) {
        int icon = android.R.drawable.ic_lock_idle_alarm;
        String ticker = context.getString(R.string.notification_remind_unset_ticker);
        String title = context.getString(R.string.notification_remind_unset_title, s.getTitle());
        String thumbUrl = s.getThumbUrl();
        String message = context.getString(R.string.notification_remind_unset_message);
        // Zero tells getOperationNotification to leave the time text unset; it is also passed on
        // as the notification timestamp.
        long when = 0;

        Notification not = getOperationNotification(context, title, message, thumbUrl, icon, ticker, when);
        getNotificationManager(context).notify(s.getCode(), NotificationCtrl.CODE_REMINDER, not);
    }

    public static void fireReminder(Context context, Show s) {
        Intent notIntent = ActivityCtrl.getWatchLiveIntent(context);
        // NEW_TASK is needed to start an activity from outside an activity context; SINGLE_TOP
        // reuses the activity if it is already on top instead of stacking another.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and this intent,
        // replacing its extras with the new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = android.R.drawable.ic_lock_idle_alarm;
        String ticker = context.getString(R.string.notification_remind_fire_ticker);
        String title = context.getString(R.string.notification_remind_fire_title);
        String thumbUrl = s.getThumbUrl();
        String message = context.getString(R.string.notification_remind_fire_message, s.getTitle());
        long when = s.getDateStart().getTime();

        // prepare image and thumbnail
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        ImageBoot ib = new ImageBoot(context, thumbUrl, R.drawable.empty_thumb);
        ib.load();
        BitmapDrawable bd = (BitmapDrawable) ib.getImageDrawable();
        // If ImageBoot yields no drawable, the thumbnail view keeps whatever the layout defines.
        if (bd != null)
            contentView.setImageViewBitmap(R.id.notification_thumb, bd.getBitmap());
        contentView.setTextViewText(R.id.notification_title, title);
        contentView.setTextViewText(R.id.notification_text, message);
        // Unlike getOperationNotification, the time text is always set here from the show start
        // date.
        contentView.setTextViewText(R.id.notification_time, FormatUtil.getTime(s.getDateStart()));

        Notification not = new Notification(icon, ticker, when);
        not.contentIntent = contentIntent;
        not.contentView = contentView;
        // Assignment replaces any earlier flags; without FLAG_AUTO_CANCEL the alert stays after a
        // tap, and FLAG_INSISTENT repeats its sound until it is cancelled or the notification
        // shade is opened.
        not.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
        // The |= keeps existing defaults and adds the system default lights and sound.
        not.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        getNotificationManager(context).notify(s.getCode(), NotificationCtrl.CODE_REMINDER, not);
    }

    /**
     * Returns an unposted notification that opens TabHostActivity; callers post it themselves
     * under the shared tag and id.
     */
    private static Notification getOperationNotification(Context context, String title, String message, String imageUrl, int icon, CharSequence ticker, long when) {
        Intent notIntent = new Intent(context, TabHostActivity.class);
        notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // prepare image and thumbnail
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        ImageBoot ib = new ImageBoot(context, imageUrl, R.drawable.empty_thumb);
        ib.load();
        BitmapDrawable bd = (BitmapDrawable) ib.getImageDrawable();
        if (bd != null) {
            contentView.setImageViewBitmap(R.id.notification_thumb, bd.getBitmap());
        }
        contentView.setTextViewText(R.id.notification_title, title);
        contentView.setTextViewText(R.id.notification_text, message);
        // Zero means no time, so for unsetReminder the time text stays as the layout defines it.
        if (when != 0)
            contentView.setTextViewText(R.id.notification_time, FormatUtil.getTime(new Date(when)));

        Notification not = new Notification(icon, ticker, when);
        not.contentIntent = contentIntent;
        not.contentView = contentView;
        // Auto-cancel removes the notification once the user taps it.
        not.flags = Notification.FLAG_AUTO_CANCEL;

        return not;
    }

    /**
     * Looked up on every call rather than cached.
     */
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
