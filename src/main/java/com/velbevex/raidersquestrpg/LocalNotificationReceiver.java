/*
 * Runs when a local-notification alarm fires and picks the delivery path from AppActivity.isActive
 * at that moment.
 */
package com.velbevex.raidersquestrpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires a local notification registered by BaseGameUtils.registerLocalNotification: while the game
 * is in front its id goes to the game, otherwise the notification is posted.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra reads as 0, which is also an ordinary id.
        int id = intent.getIntExtra(BaseGameUtils.EXTRA_ID, 0);
        if (AppActivity.isActive) {
            AppActivity.sendHeadsUpNotification(id);
        } else {
            // The title and the channel are both the game name, and the message is null if its
            // extra is absent.
            BaseGameUtils.sendNotification(context, id, "Raiders Quest",
                    intent.getStringExtra(BaseGameUtils.EXTRA_MESSAGE), "Raiders Quest");
        }
    }
}
