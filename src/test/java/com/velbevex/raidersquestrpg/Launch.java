/*
 * Starts AppActivity through its full create, start and resume sequence with a chosen Android id,
 * then blocks until the game start reaches the native side, so every test begins from the same
 * settled point.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launches AppActivity as a phone's launcher does, and waits for what reaches the native side. */
final class Launch {

    static AppActivity app(String androidId) {
        // Clearing first means later checks only see calls made during this launch.
        ShadowAppActivity.calls.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        awaitCall("triggerGameStart()");
        return activity;
    }

    /** Waits (5 s at most) until the native side has received the call. */
    static void awaitCall(String call) {
        // Each pass idles the main Looper so posted work runs, then sleeps 10 ms to give
        // background threads time; 500 passes allow about 5 s.
        for (int i = 0; i < 500 && !ShadowAppActivity.calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout, the failure message lists every call that did arrive.
        assertTrue(call + " not in " + ShadowAppActivity.calls, ShadowAppActivity.calls.contains(call));
    }
}
