/*
 * Robolectric tests for the two notification paths: push messages handed to AlkFcmListenerService,
 * and local notifications that AppActivity schedules on AlarmManager and LocalNotificationReceiver
 * delivers. receive builds a RemoteMessage from a Bundle holding an optional data text and an
 * optional notification body. shownText reads a posted notification back as "title: text". Local
 * alarms fire by advancing the main Looper's clock while ShadowAlarmManager auto-scheduling is on.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static void receive(String mpMessage, String body) {
        Bundle bundle = new Bundle();
        if (mpMessage != null) {
            bundle.putString("mp_message", mpMessage);
        }
        if (body != null) {
            // These two keys are where RemoteMessage takes its notification body from, so the body
            // reaches the service as notification content rather than as data.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", body);
        }
        Robolectric.buildService(AlkFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    private static String shownText(int id) {
        Notification notification = notifications().getNotification(id);
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushMessageShowsItsDataText() {
        Launch.app("android-id");
        receive("Your raid is ready", null);
        assertEquals("Raiders Quest: Your raid is ready", shownText(0));
        // The only channel created is the one named after the game.
        assertEquals("Raiders Quest", notifications().getNotificationChannels().get(0).getId());
    }

    @Test
    public void dataMessageWinsOverBodyAndNeitherShowsNothing() {
        Launch.app("android-id");
        // With neither text present, nothing is posted.
        receive(null, null);
        assertEquals(0, notifications().size());
        receive(null, "From the body");
        assertEquals("Raiders Quest: From the body", shownText(0));
        // When both texts are given, the data text is shown, and it replaces the earlier
        // notification at id 0.
        receive("From the data", "From the body");
        assertEquals("Raiders Quest: From the data", shownText(0));
    }

    @Test
    public void localNotificationFiresAfterItsDelayUnlessCancelled() {
        AppActivity activity = Launch.app("android-id");
        // Auto-scheduling makes alarms fire as the looper's clock moves forward.
        ShadowAlarmManager.setAutoSchedule(true);
        // Marking the game inactive sends the fired alarm to the system-notification path instead
        // of to the game.
        AppActivity.isActive = false;
        AppActivity.registerLocalNotification("Energy is full", 60, 7);
        AppActivity.registerLocalNotification("Never shown", 60, 8);
        // Cancelling id 8 leaves id 7 scheduled, because each id has its own alarm.
        AppActivity.cancelLocalNotification(8);

        // 59 s is below the 60 s delay, so nothing fires; 2 s more reaches 61 s and only id 7 is
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Raiders Quest: Energy is full", shownText(7));
        assertEquals(1, notifications().size());
        // Touching the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(notifications().getNotification(7).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void localNotificationWhileTheGameIsInFrontGoesToTheGame() {
        // After launch the game counts as in front, so the alarm's id goes to
        // sendHeadsUpNotification and no system notification appears.
        Launch.app("android-id");
        ShadowAlarmManager.setAutoSchedule(true);
        AppActivity.registerLocalNotification("Energy is full", 5, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ShadowAppActivity.calls.contains("sendHeadsUpNotification(9)"));
        assertEquals(0, notifications().size());
    }
}
