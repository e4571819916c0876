/*
 * Decides whether a pending update prompt may be shown and then launches it. It launches it either
 * as a status-bar notification that opens UpdateActivity, or as one of three dialog activities
 * started in a new task with the ShowInfo attached. checkFrequency is the gate: it reads and
 * advances counters in the "update_service_config" preferences, so each call that returns true
 * also uses up one allowed showing.
 */
package com.dormerex.services.update.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;

import com.dormerex.services.update.MoboLog;
import com.dormerex.util.StringUtil;

public class UpdateReminder {
    public static final String TAG = "UpdateReminder";
    public static LayoutInflater sInflater;

    public static final String SHOW_INFO = "show_info";

    /**
     * Frequency "0" always allows. "1" allows once the stored "Showed" second has passed, and
     * pushes that second one day ahead. "2" allows while the stored "Times" count is below
     * limitTimes, and raises the count. Any other value returns false without touching
     * preferences.
     */
    public static boolean checkFrequency(Context context, ShowInfo info) {
        boolean flag = false;
        String frequencyData = info.frequency;
        if ("0".equals(frequencyData)) {
            flag = true;
        } else if ("1".equals(frequencyData)) {
            SharedPreferences sp = context.getSharedPreferences("update_service_config", 0);
            long millis = System.currentTimeMillis();
            long now = millis / 1000;
            long previous = sp.getLong("Showed", 0);
            long difference = now - previous;
            // A first call reads 0 and so passes. Example: a showing at second 1000 stores 87400;
            // a call at second 50000 gets a negative difference and is refused until second 87400
            // has passed.
            if (difference > 0) {
                flag = true;
                SharedPreferences.Editor editor = sp.edit();
                now += 86400;
                editor.putLong("Showed", now).commit();
            } else {
                flag = false;
            }
        } else if ("2".equals(frequencyData)) {
            SharedPreferences sp = context.getSharedPreferences("update_service_config", 0);
            int current = sp.getInt("Times", 0);
            MoboLog.i(TAG, "already show " + current + "times");
            // Example: with limitTimes 10, calls that find stored counts 0 through 9 pass, so the
            // prompt shows ten times in total and is refused after that while the count is kept.
            if (current < info.limitTimes) {
                flag = true;
                MoboLog.i(TAG, "show time before:" + current);
                SharedPreferences.Editor editor = sp.edit();
                current++;
                editor.putInt("Times", current).commit();
                MoboLog.i(TAG, "show time after:" + sp.getInt("Times", 0));
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @SuppressWarnings({ "deprecation", "unused" })
    public static void showNotification(final Context context, ShowInfo info) {
        Intent intent = showDialogIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("config", info);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title;
        String contxt;
        if (info.title.length() != 0) {
            title = info.title;
        } else {
            title = "Application Update";
        }
        if (info.content.length() != 0) {
            contxt = info.content;
        } else {
            contxt = "You have to update this App,Do you want to update application? Or exit App!";
        }

        Notification note = new Notification(android.R.drawable.ic_dialog_info, title, System.currentTimeMillis());

        // The notification's hash seeds the PendingIntent request code. FLAG_CANCEL_CURRENT
        // cancels an earlier matching PendingIntent before the new one is made.
        int rid = note.hashCode();
        PendingIntent pend = PendingIntent.getActivity(context, rid, intent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        note.setLatestEventInfo(context, title, contxt, pend);

        note.flags = Notification.FLAG_AUTO_CANCEL;

        try {
            // Using the title's hash as the id means a later notification with the same title
            // replaces this one instead of adding another. Exceptions thrown by notify are
            // dropped.
            manager.notify(title.hashCode(), note);
        } catch (Exception e) {
        }
    }

    private Intent gotoMarketIntent(Context context) {
        String uriString = "market://search?q=com.thinking.quotes";
        Uri uri = Uri.parse(uriString);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    private static Intent showDialogIntent(Context context) {
        Intent intent = new Intent(context, UpdateActivity.class);
        return intent;
    }

    /**
     * Returns the last dot-separated segment of the package name, e.g. "com.example.app" gives
     * "app". A null or empty name yields null. A name made only of dots splits to an empty array,
     * so the whole name is returned.
     */
    public static String getCurrentAppName(Context context) {
        String currentApp = null;
        String currentAppAllPath = context.getPackageName();
        if (!StringUtil.isNullOrEmpty(currentAppAllPath)) {
            String[] splitArray = currentAppAllPath.split("\\.");
            if (splitArray.length >= 1) {
                currentApp = splitArray[splitArray.length - 1];
            } else {
                currentApp = currentAppAllPath;
            }
        }
        return currentApp;
    }

    public static void remindDialog(Context context, ShowInfo item) {
        startIntent(context, RemindDialog.class, item);
    }

    public static void forceDialog(Context context, ShowInfo item) {
        startIntent(context, ForceDialog.class, item);
    }

    public static void expiredDialog(Context context, ShowInfo item) {
        startIntent(context, ExpiredDialog.class, item);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity context such as the
     * update service. The ShowInfo travels under the SHOW_INFO key.
     */
    private static void startIntent(Context context, Class<?> clz, ShowInfo info) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(SHOW_INFO, info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
