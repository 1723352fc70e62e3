package com.velbevex.raidersquestrpg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library, on PusherStreamManager's side: its one native method,
 * recorded and printed with AppActivity's (see ShadowAppActivity).
 */
@Implements(PusherStreamManager.class)
public class ShadowPusherStreamManager {

    @Implementation
    protected static void handleEventNotification(String channelName, String event, String data) {
        ShadowAppActivity.record("handleEventNotification", channelName, event, data);
    }
}
