package com.velbevex.raidersquestrpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/**
 * Stand-in for a phone: launches AppActivity under Robolectric as its launcher would, with the
 * stand-ins, and plays the game's side of the start. Every call the native side receives is
 * printed as "native: ...". With -Dpusher.key set it also connects the Pusher stream.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws InterruptedException {
        // A phone has an ANDROID_ID of its own.
        Launch.app(Long.toHexString(new Random().nextLong()));
        System.out.println("UID " + AppActivity.getUID() + ", app " + AppActivity.getAppVersion()
                + " (" + AppActivity.getBuildVersion() + ") on " + AppActivity.getDeviceName());
        AppActivity.closeSplashScreen();
        // Robolectric's main looper runs queued tasks only when a test idles it, unlike a phone's,
        // which runs them on its own.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash closed: " + (AppActivity.mSplashScreen == null));

        String pusherKey = System.getProperty("pusher.key");
        if (pusherKey != null) {
            AppActivity.connectPusherStream(pusherKey);
            AppActivity.subscribePusherChannel(System.getProperty("pusher.channel", "game"));
            Thread.sleep(Long.getLong("pusher.listen", 5000L));
            AppActivity.disconnectPusherStream();
        }
    }
}
