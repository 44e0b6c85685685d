/*
 * Schedules local notifications and posts them when they fall due. SetNotification, on an instance
 * built with a context, wraps id, title and text in a broadcast PendingIntent aimed back at this
 * class and arms a wake-up alarm. It also adds the id to a set kept in preferences, which is how
 * CancelAllNotify later finds the alarms to cancel. When an alarm fires, Android builds the
 * receiver through the no-argument constructor, and onReceive posts the notification under the
 * same id.
 */
package com.cg.archery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: SetNotification schedules one through AlarmManager, and this class, as the
 * receiver declared in the manifest, posts it when the alarm falls due.
 */
public class NotificationUtil extends BroadcastReceiver {
    private static final String CHANNEL_ID = "archery_notify";
    private static final String PREFS_NAME = "notification_util";
    private static final String SCHEDULED_IDS_KEY = "scheduled_ids";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    /**
     * Only the one-argument constructor sets this; an instance the framework builds has it null
     * and can only receive.
     */
    private Context context;

    public NotificationUtil() {
    }

    public NotificationUtil(Context context) {
        // Keeping the application context means the instance holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Joins the fields with "___", as notifyMsg splits them.
     */
    public static String packStr(int id, long time, String title, String msg) {
        // For example, packStr(7, 60000, "Hi", "Come back") gives "7___60000___Hi___Come back".
        return id + "___" + time + "___" + title + "___" + msg;
    }

    /**
     * The notification is posted time ms from now. A later call with the same id replaces it.
     */
    public void SetNotification(int id, long time, String title, String text) {
        Intent intent = new Intent(context, NotificationUtil.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TEXT, text);
        // The id doubles as the request code, and intent matching ignores extras, so the same id
        // finds the earlier PendingIntent. FLAG_UPDATE_CURRENT swaps in the new title and text,
        // and set() then replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Counted on the boot-relative clock, so a change to the wall clock does not move it, e.g.
        // time 60000 fires a minute after this call even if the device is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, operation);

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getStringSet's result must not be modified, so a copy is changed and written back.
        Set<String> ids = new HashSet<>(prefs.getStringSet(SCHEDULED_IDS_KEY, new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet(SCHEDULED_IDS_KEY, ids).commit();
        Log.d("archery", "SetNotification:" + id + " in " + time + "ms");
    }

    /**
     * Cancels every scheduled notification and removes those shown.
     */
    public void CancelAllNotify(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet(SCHEDULED_IDS_KEY, new HashSet<String>())) {
            // The rebuilt intent carries no extras but still matches, since matching ignores them.
            // FLAG_NO_CREATE returns null rather than making a new one, so an id with no pending
            // alarm is skipped.
            PendingIntent operation = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                    new Intent(context, NotificationUtil.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (operation != null) {
                alarmManager.cancel(operation);
                operation.cancel();
            }
        }
        prefs.edit().remove(SCHEDULED_IDS_KEY).commit();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; repeating the call for an existing id
            // leaves the user's settings on that channel as they are.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // Posting under the alarm's id means a later alarm with the same id replaces the shown
        // notification rather than adding a second one.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), notification);
    }
}
