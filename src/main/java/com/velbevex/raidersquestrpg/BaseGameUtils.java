/*
 * Handles a failed Play Games connection by starting its resolution or showing an error dialog,
 * and posts the game's notifications either at once or from an alarm that later fires
 * LocalNotificationReceiver. On the alarm path, registerLocalNotification builds a broadcast
 * PendingIntent carrying the message and id. The receiver reads both back under EXTRA_MESSAGE and
 * EXTRA_ID, and sendNotification then posts under that same id. cancelLocalNotification rebuilds
 * the matching PendingIntent from the id alone, so register and cancel must be given the same id.
 */
package com.velbevex.raidersquestrpg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in failure handling, and the notifications the game shows.
 */
public class BaseGameUtils {

    /**
     * LocalNotificationReceiver reads the message and id back under these key names, so changing a
     * key on one side alone loses that value.
     */
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_ID = "id";

    /**
     * Starts the result's resolution for the given request code and returns true. Without one, or
     * when it cannot start, shows the error (the fallback message when Play services have no better
     * one) and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        // A resolution such as a sign-in screen is started for result, so its outcome comes back
        // to the activity's onActivityResult under requestCode.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone: connect again for a fresh result.
                client.connect();
                // false means no resolution is in progress; the new connect attempt reports its
                // own success or failure later.
                return false;
            }
        }
        int errorCode = result.getErrorCode();
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Only user-resolvable codes ask Play services for a dialog, and getErrorDialog may still
        // return null. Both null cases end in the fallback AlertDialog with one OK button; for
        // example NETWORK_ERROR without a resolution shows the fallback message.
        Dialog dialog = availability.isUserResolvableError(errorCode)
                ? availability.getErrorDialog(activity, errorCode, requestCode) : null;
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                    .setNeutralButton(android.R.string.ok, null).create();
        }
        dialog.show();
        return false;
    }

    /** Posts a notification on the channel that opens the game when touched. */
    public static void sendNotification(Context context, int id, String title, String message, String channel) {
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so repeating this for every notification keeps one channel per name.
        // The channel string is used as both id and visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // CLEAR_TOP removes activities stacked above an existing AppActivity in the task when the
        // notification is touched.
        Intent open = new Intent(context, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id doubles as the PendingIntent request code, so notifications with different ids
        // keep separate content intents. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one that has the same id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // Posting again with an id that is already shown replaces that notification rather than
        // adding another.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /** An alarm that, after the given seconds, fires LocalNotificationReceiver with the message and id. */
    public static void registerLocalNotification(String message, int seconds, int id, Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not move the alarm,
        // and it wakes the device. seconds is widened by 1000L before multiplying, so large delays
        // cannot overflow int; for example, 60 seconds fires at elapsedRealtime() + 60000 ms.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
                localNotification(context, message, id));
    }

    /**
     * Finds the alarm by PendingIntent equality: same receiver component and request code, with
     * extras ignored, which is why a null message still matches. Cancelling the PendingIntent too
     * removes it from the system, so a later register creates a fresh one.
     */
    public static void cancelLocalNotification(int id, Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = localNotification(context, null, id);
        alarms.cancel(pending);
        pending.cancel();
    }

    // The id is the request code, so each id has its own alarm.
    private static PendingIntent localNotification(Context context, String message, int id) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_ID, id);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with this id, so
        // registering the same id again reschedules that alarm with the new message.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
